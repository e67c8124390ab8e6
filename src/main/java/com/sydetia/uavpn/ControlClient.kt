/*
 * Runs the SSTP control connection on an IO coroutine. It sends the SSTP HTTP request over TLS to
 * HOST and SSL_PORT from the default preferences, checks for a 200 status, then reads and discards
 * data until the stream ends. Each way out of run, a normal end included, is an exception handed
 * to ControlClientExceptionHandler. kill closes the socket and, after a failure, may call run
 * again.
 */
package com.sydetia.uavpn

import androidx.preference.PreferenceManager
import java.io.IOException
import java.net.Socket
import java.util.UUID
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

// The SSTP control connection: the call connect over TLS, then the connection read until it closes.
// The PPP and IP tunnel behind it are an engine this project does not rebuild.
class ControlClient(private val service: SstpVpnService) : CoroutineScope {
    override val coroutineContext = Dispatchers.IO + SupervisorJob()

    var jobControl: Job? = null
    @Volatile var isClosing = false
    private var socket: Socket? = null
    private var reconnections = 0

    fun run() {
        jobControl = launch(ControlClientExceptionHandler(CoroutineExceptionHandler, this)) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(service)
            val host = prefs.getString("HOST", "").toString()
            val sslSocket = SSLSocketFactory.getDefault().createSocket(host, prefs.getString("SSL_PORT", "443").toString().toInt()) as SSLSocket
            socket = sslSocket
            // Set before the first write, which starts the handshake, so the certificate is
            // checked against host.
            sslSocket.sslParameters = sslSocket.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
            sslSocket.outputStream.write(("SSTP_DUPLEX_POST /sra_{BA195980-CD49-458b-9E23-C84EE0ADCD75}/ HTTP/1.1\r\n" +
                    "Content-Length: 18446744073709551615\r\nHost: $host\r\nSSTPCORRELATIONID: {${UUID.randomUUID()}}\r\n\r\n").toByteArray())
            val input = sslSocket.inputStream
            val header = StringBuilder()
            // Reads one byte at a time, so nothing past the header's blank line is consumed; an
            // end of stream stops the loop and the status check below then fails.
            while (!header.endsWith("\r\n\r\n")) {
                val c = input.read()
                if (c < 0) break
                header.append(c.toChar())
            }
            if (!header.startsWith("HTTP/1.1 200")) throw IOException("Call connect refused: ${header.lines().first()}")
            reconnections = 0
            val buffer = ByteArray(CONTROL_BUFFER_SIZE)
            while (input.read(buffer) >= 0) {
            }
            throw IOException("The server closed the connection")
        }
    }

    /**
     * Also true when run was never called, since null != false.
     */
    fun isAllJobCompleted() = jobControl?.isCompleted != false

    fun kill(throwable: Throwable?) {
        if (isClosing) return
        isClosing = true
        launch {
            try { socket?.close() } catch (e: IOException) {}
            withTimeoutOrNull(10_000, AwaitControlJob(this@ControlClient))
            // The user's disconnect ends here; a failure reconnects a few times at most
            if (throwable == null) return@launch
            // reconnections is checked before the increment, so 0, 1 and 2 pass: at most three
            // reconnects until a successful connect resets the count.
            if (reconnections++ < 3 && withTimeoutOrNull(10_000, AwaitAllJobs(this@ControlClient)) != null) {
                isClosing = false
                run()
            } else {
                service.stopSelf()
            }
        }
    }
}
