/*
 * Robolectric tests of the dashboard's connect button against StandIns.service, whose data
 * properties steer the validation answer. versioncode 2 gets the update dialog, and limited set to
 * the MD5 of this device's UUID gets the limit dialog. Each test builds the activity through
 * clickControl, which also clicks the button once. tearDown destroys that activity, which cancels
 * its timer, and puts versioncode and limited back to 1 and empty.
 */
package com.sydetia.uavpn

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    private lateinit var controller: ActivityController<DashboardActivity>
    private val started = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun chooseServer() {
        StandIns.vpnServer
        // ipaddr is a top-level variable, so a value left by an earlier test is cleared here.
        ipaddr = ""
        prefs().edit().putString("HOST", "vpn1.vpn-service.example").putString("PORT", "4443").putString("COUNTRY", "JP").apply()
    }

    @After
    fun tearDown() {
        controller.destroy()
        StandIns.service.data.setProperty("versioncode", "1")
        StandIns.service.data.setProperty("limited", "")
    }

    private fun clickControl(): Button {
        controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val button = controller.get().findViewById<Button>(R.id.buttonControl)
        button.performClick()
        return button
    }

    @Test
    fun connectValidatesResolvesAndShowsLatency() {
        val button = clickControl()
        // The test takes ADSRATIO reaching 3 as the sign that validation has finished.
        idleUntil { prefs().getString("ADSRATIO", "") == "3" }
        assertEquals("DISCONNECT", button.text)
        assertEquals(VpnAction.ACTION_CONNECT.value, started.nextStartedService.action)
        assertEquals("4443", prefs().getString("SSL_PORT", ""))
        // USER and PASS were never set, so their fields are empty: host:port↓address↓date↓↓↓JP•.
        assertTrue(prefs().getString("HISTORY", "")!!.matches(Regex("vpn1.vpn-service.example:4443↓$ipaddr↓[-0-9: ]+↓↓↓JP•")))
        val latency = controller.get().findViewById<TextView>(R.id.textViewLatency)
        idleUntil { latency.text.matches(Regex("Latency: \\d+ms")) }

        button.performClick()
        assertEquals("CONNECT", button.text)
        assertEquals("", ipaddr)
        assertEquals(VpnAction.ACTION_DISCONNECT.value, started.nextStartedService.action)
    }

    @Test
    fun unresolvableHostFailsToConnect() {
        // A .invalid name never resolves, so the click must stop at the resolve failure.
        prefs().edit().putString("HOST", "vpn2.vpn-service.invalid").apply()
        val button = clickControl()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Failed to resolve IP address!" }
        assertEquals("CONNECT", button.text)
    }

    private fun answeredDisconnects(expectedMessage: String) {
        val button = clickControl()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertTrue(message.contains(expectedMessage))
        assertEquals("CONNECT", button.text)
        // The answer also stops SstpVpnService, not only resets the button.
        assertEquals(SstpVpnService::class.java.name, started.nextStoppedService.component!!.className)
    }

    @Test
    fun updateAndLimitAnswersDisconnect() {
        StandIns.service.data.setProperty("versioncode", "2")
        answeredDisconnects("newer version")
        controller.destroy()
        StandIns.service.data.setProperty("versioncode", "1")
        // The MD5 of the UUID that DashboardActivity created in the first half.
        StandIns.service.data.setProperty("limited", Utils.MD5(prefs().getString("UUID", "")!!))
        // Clears the first dialog, so the wait below sees only the new one.
        ShadowDialog.reset()
        answeredDisconnects("free limit")
    }

    @Test
    fun timerAtZeroDisconnectsUnlessZeroAds() {
        val button = clickControl()
        idleUntil { button.text == "DISCONNECT" }
        // With 1 left, the next ticks should end the connection.
        controller.get().timeleft = 1
        idleUntil { controller.get().timeconnect == 0 }
        assertEquals(SstpVpnService::class.java.name, started.nextStoppedService.component!!.className)
        controller.destroy()

        // Set before the activity is built, because ZEROADS is read only in onCreate.
        prefs().edit().putString("ZEROADS", "1").apply()
        val zeroAds = clickControl()
        idleUntil { zeroAds.text == "DISCONNECT" }
        controller.get().timeleft = 1
        // More than two ticks of the one-second timer, after which both fields must be unchanged.
        Thread.sleep(2500)
        assertEquals(1, controller.get().timeconnect)
        assertEquals(1, controller.get().timeleft)
    }
}
