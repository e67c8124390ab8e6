// Stand-in for a VPN server (SSTP over TLS, not served here): reads the call connect, answers with its
// status (HTTP/1.1 200 unless set otherwise) and holds the connection until it is dropped or stopped.
// Its port is a setting: the system property vpn.server.port, 4443 when unset.
package standin

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class VpnServerStandIn(
    port: Int = System.getProperty("vpn.server.port", "4443").toInt(),
    private val status: String = "200 OK"
) {
    val callConnects = AtomicInteger()
    private val server = ServiceStandIn.sslContext().serverSocketFactory.createServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val clients = CopyOnWriteArrayList<Socket>()
    val port get() = server.localPort

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                try {
                    val socket = server.accept()
                    clients += socket
                    thread(isDaemon = true) { serve(socket) }
                } catch (e: IOException) {
                }
            }
        }
    }

    private fun serve(socket: Socket) {
        try {
            val reader = socket.inputStream.bufferedReader()
            val callConnect = reader.readLine().startsWith("SSTP_DUPLEX_POST /sra_{BA195980-CD49-458b-9E23-C84EE0ADCD75}/ HTTP/1.1")
            while (reader.readLine().orEmpty().isNotEmpty()) {
            }
            val answer = if (callConnect) status else "400 Bad Request"
            socket.outputStream.write("HTTP/1.1 $answer\r\nContent-Length: 18446744073709551615\r\n\r\n".toByteArray())
            if (answer.startsWith("200")) {
                callConnects.incrementAndGet()
                // Unlike a real SSTP server, this stub sends no SSTP control packets after the
                // 200; it only reads until the client closes.
                while (reader.read() >= 0) {
                }
            }
        } catch (e: Exception) {
        } finally {
            socket.close()
            clients -= socket
        }
    }

    fun dropConnections() = clients.forEach { it.close() }

    fun stop() {
        server.close()
        dropConnections()
    }
}
