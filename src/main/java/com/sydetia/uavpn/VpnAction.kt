/*
 * Intent action strings; SstpVpnService connects only on ACTION_CONNECT.
 */
package com.sydetia.uavpn

enum class VpnAction(val value: String) {
    ACTION_CONNECT("com.sydetia.uavpn.CONNECT"),
    ACTION_DISCONNECT("com.sydetia.uavpn.DISCONNECT")
}
