/*
 * Launches one async coroutine per server entry in the given scope. Each coroutine times a TCP
 * connect to the entry's host and appends the entry with its latency to the activity's searchList
 * and latencyList. Entries are split on "•": field 5 is the host, and the port is the part after
 * ":" in field 3, or 443 if there is no colon. Any failure records 999 ms. invoke returns without
 * awaiting the coroutines, so results are appended as each connect completes.
 */
package com.sydetia.uavpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.net.InetSocketAddress
import java.net.Socket

internal class PingServers(
    private val list: List<String>,
    private val activity: ServersActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        for (value in list) {
            scope.async {
                // Measures the TCP connect time to the server and records it in both lists
                if (value != "" && value.contains("•")) {
                    try {
                        val vpnparse = value.replace("\r", "").replace("\n", "").split("•")
                        val hostName = vpnparse[5]
                        var port = "443"
                        // The port is only overridden when field 3 holds a colon, for example
                        // "x:1194" gives 1194.
                        if (vpnparse[3].contains(":")) {
                            port = vpnparse[3].split(":")[1]
                        }
                        var latency = "999"
                        try {
                            val timeStart = System.currentTimeMillis()
                            val socket = Socket()
                            socket.sendBufferSize = 8
                            val socketAddress = InetSocketAddress(hostName, port.toInt())
                            // A timeout after 1999 ms, a refused connection or a non-numeric port
                            // throws here, which leaves latency at "999".
                            socket.connect(socketAddress, 1999)
                            socket.close()
                            var elapsed = System.currentTimeMillis() - timeStart
                            // The elapsed time is clamped to the range 1 to 999 and padded to
                            // three digits, so 42 ms becomes "042" and 0 ms becomes "001".
                            if (elapsed <= 0L) {
                                elapsed = 1L
                            }
                            if (elapsed > 999) {
                                elapsed = 999
                            }
                            latency = elapsed.toString().padStart(3, '0')
                        } catch (e: Exception) {
                        }
                        activity.searchList.add("${
                            value.replace("\r", "").replace("\n", "")
                        }•${latency} ms")
                        // latencyList puts the latency before the entry, for example "042
                        // ms•<entry>", while searchList appends it after the entry.
                        activity.latencyList.add("${latency} ms•${
                            value.replace("\r", "").replace("\n", "")
                        }")
                    } catch (e: Exception) {
                        // This branch is reached mainly when the entry splits into fewer than six
                        // fields; the entry is still listed, with 999 ms.
                        activity.searchList.add("${
                            value.replace("\r", "").replace("\n", "")
                        }•999 ms")
                        activity.latencyList.add("999 ms•${
                            value.replace("\r", "").replace("\n", "")
                        }")
                    }
                }
            }
        }
    }
}
