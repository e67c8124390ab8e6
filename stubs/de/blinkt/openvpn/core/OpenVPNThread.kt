// Stand-in for the OpenVPN process thread (an outside engine, not rebuilt): it runs no process
// on this machine, so stopProcess() has none to end.
package de.blinkt.openvpn.core

class OpenVPNThread {
    fun stopProcess() {}
}
