// Stand-in for the app's service at https://vpn-service.example (its backend, not served here): an HTTPS
// server on 127.0.0.1 that decrypts each request as the app encrypts it and decides the answer from it
// and from its data file, stubs/service.properties. Its certificate is target/stubs.jks (build.sh), the
// JVM's trust store; the JVM resolves the name through stubs/hosts.
package standin

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.sydetia.uavpn.Utils
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Properties
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class ServiceStandIn(port: Int = 443, dataFile: String = "stubs/service.properties") {
    val data = Properties().apply { File(dataFile).reader().use { load(it) } }
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.httpsConfigurator = HttpsConfigurator(sslContext())
        server.createContext("/repository/vpnrequestmobile.php") { exchange ->
            val message = exchange.requestURI.rawQuery.substringAfter("message=")
            val request = Utils.decrypt(message, "").split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val answer = answer(request).toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    private fun answer(request: Map<String, String>): String {
        val id = request["androidid"]
        return when {
            request["note"] == "VPNLIST" -> LISTS.joinToString("|") { data.getProperty(it, "") }
            request["versioncode"].toString().toInt() < data.getProperty("versioncode").toInt() -> "UPDATE"
            data.getProperty("swap", "") != "" -> "SWAP|" + data.getProperty("swap")
            id in data.getProperty("refused", "").split(",") -> "INVALID"
            id in data.getProperty("limited", "").split(",") -> "LIMIT"
            else -> data.getProperty("ads")
        }
    }

    fun stop() = server.stop(0)

    companion object {
        val LISTS = listOf("VPNEXTRA", "VPNEXTRAENDPOINT", "VPNEXTRAINFO", "VPNEXTRALIST", "VPNFREE", "VPNGATE", "VPNDNS")

        fun sslContext(): SSLContext {
            val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12")
            File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keyStore.load(it, password) }
            val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, password) }.keyManagers
            return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        }
    }
}
