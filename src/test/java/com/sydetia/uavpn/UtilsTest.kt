/*
 * Checks three helpers on their own: ChCrypto's text encryption, Utils.pingIPAddress against local
 * ports, and the row that ListAdapterServers builds from one '•'-separated server entry.
 */
package com.sydetia.uavpn

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun chCryptoRoundTripsWithItsKeyOnly() {
        val text = "versioncode=1&note=VPNCHECK"
        for (key in listOf("", "secret")) {
            val encrypted = ChCrypto.aesEncrypt(text, key)
            // The ciphertext travels raw in a URL query, where a '+' would be read as a space.
            assertFalse(encrypted.contains('+'))
            assertEquals(text, ChCrypto.aesDecrypt(encrypted, key))
            // A wrong key may either throw or return other text. runCatching turns a throw into
            // null, so both outcomes pass.
            assertNotEquals(text, runCatching { ChCrypto.aesDecrypt(encrypted, key + "x") }.getOrNull())
        }
    }

    @Test
    fun pingMeasuresAListeningPortOnly() {
        // The socket closes on leaving use, so nothing listens on this port and the call must give
        // "999".
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals("999", Utils.pingIPAddress("localhost", closedPort.toString()))
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use {
            assertTrue(Utils.pingIPAddress("localhost", it.localPort.toString()).toInt() < 999)
        }
    }

    @Test
    fun serverRowShowsTheEntry() {
        // Robolectric does not create the manifest's providers, so PicassoProvider is set up by
        // hand before the adapter runs.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val row = ListAdapterServers(activity, listOf("120•Free•95•vpn1.vpn-service.example:4443•JP Japan•vpn1.vpn-service.example"))
            .getView(0, null, ListView(activity))
        assertEquals("vpn1.vpn-service.example:4443", row.findViewById<TextView>(R.id.hostname).text.toString())
        assertEquals("JP Japan vpn1.vpn-service.example", row.findViewById<TextView>(R.id.location).text.toString())
        // The first and third fields make up the strength text (120 points, 95 Mbps). The second
        // field, Free, appears in none of the checked views.
        assertEquals("120 points → 95 Mbps", row.findViewById<TextView>(R.id.strength).text.toString())
    }
}
