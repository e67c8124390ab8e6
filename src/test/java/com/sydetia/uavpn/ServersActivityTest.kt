/*
 * Robolectric tests of the server list against StandIns.service. The full list pings to three
 * rows, choosing a country narrows it to one, and with the service stopped the kept VPNGATE list
 * is shown along with a network toast. Each test builds ServersActivity and waits in pinged until
 * the latency list is in place.
 */
package com.sydetia.uavpn

import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.ServiceStandIn

@RunWith(RobolectricTestRunner::class)
class ServersActivityTest {

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        StandIns.vpnServer
    }

    private fun pinged(activity: ServersActivity, count: Int): List<String> {
        val listView = activity.findViewById<ListView>(R.id.listView)
        // Done when ping is 1, the adapter is the latency one and it holds count rows.
        idleUntil(15_000) { activity.ping == 1 && listView.adapter is ListAdapterServersByLatency && listView.adapter.count == count }
        return (0 until count).map { listView.adapter.getItem(it).toString() }
    }

    @Test
    fun listSortedByLatencyAndRowChosen() {
        val activity = Robolectric.buildActivity(ServersActivity::class.java).setup().get()
        val rows = pinged(activity, 3)
        assertTrue(rows[0].contains("vpn1.vpn-service.example:4443") && !rows[0].startsWith("999 ms"))
        // Only vpn1's row has a measured time; the others begin with 999 ms.
        assertTrue(rows.drop(1).all { it.startsWith("999 ms") })
        assertEquals("3 VPN servers", activity.supportActionBar?.title)
        assertEquals(StandIns.service.data.getProperty("VPNGATE"), prefs().getString("VPNGATE", ""))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nativeAdContainer).visibility)

        // Row 0 comes from the latency adapter, so the click handler reads its fields one place
        // further on.
        shadowOf(activity.findViewById<ListView>(R.id.listView)).performItemClick(0)
        assertEquals("vpn1.vpn-service.example", prefs().getString("HOST", ""))
        assertEquals("4443", prefs().getString("PORT", ""))
        assertEquals("JP", prefs().getString("COUNTRY", ""))
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun countryChosenShowsItsServersOnly() {
        val activity = Robolectric.buildActivity(ServersActivity::class.java).setup().get()
        pinged(activity, 3)
        shadowOf(activity).clickMenuItem(R.id.action_country)
        val countries = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The codes are sorted, so KR at index 1 means exactly one code sorts before it.
        assertEquals("KR", countries.adapter.getItem(1))
        shadowOf(countries).performItemClick(1)
        assertTrue(pinged(activity, 1)[0].contains("KR Korea"))
    }

    @Test
    fun serviceDownFallsBackToTheKeptLists() {
        // A single DE row kept from before, the only data left once the request fails.
        prefs().edit().putString("VPNGATE", "50•Free•10•kept.vpn-service.invalid•DE Germany•kept.vpn-service.invalid").apply()
        StandIns.service.stop()
        try {
            val activity = Robolectric.buildActivity(ServersActivity::class.java).setup().get()
            assertTrue(pinged(activity, 1)[0].contains("kept.vpn-service.invalid"))
            assertEquals("Network connection is not stable!", ShadowToast.getTextOfLatestToast())
        } finally {
            // A new ServiceStandIn replaces the stopped one, so later tests find the service
            // running.
            StandIns.service = ServiceStandIn()
        }
    }
}
