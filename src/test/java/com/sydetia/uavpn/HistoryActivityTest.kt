/*
 * Checks that a stored HISTORY entry, in the host:port↓address↓date↓user↓pass↓country• form that
 * DashboardActivity writes, is shown field by field in a row. It also checks that choosing the
 * entry and confirming writes HOST, PORT, USER and PASS back and starts DashboardActivity.
 */
package com.sydetia.uavpn

import android.app.AlertDialog
import android.widget.ListView
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    @Test
    fun entryListedAndChosenAgain() {
        // Picasso's content provider is set up by hand before the activity is built.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        prefs().edit().putString("HISTORY", "vpn1.vpn-service.example:4443↓host-ip↓2026-12-11 10:00:00↓vpn↓secret↓JP•").apply()
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val listView = activity.findViewById<ListView>(R.id.listView)
        val row = listView.adapter.getView(0, null, listView)
        assertEquals("vpn1.vpn-service.example:4443", row.findViewById<TextView>(R.id.description).text.toString())
        assertEquals("host-ip", row.findViewById<TextView>(R.id.ipaddr).text.toString())
        assertEquals("Timeline → 2026-12-11 10:00:00", row.findViewById<TextView>(R.id.timeline).text.toString())
        assertEquals("secret", row.findViewById<TextView>(R.id.password).text.toString())

        // The positive button of the dialog that the click opens applies the entry.
        shadowOf(listView).performItemClick(0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { prefs().getString("HOST", "") != "" }
        // host:port is split at the colon into HOST and PORT.
        assertEquals("vpn1.vpn-service.example", prefs().getString("HOST", ""))
        assertEquals("4443", prefs().getString("PORT", ""))
        assertEquals("vpn", prefs().getString("USER", ""))
        assertEquals("secret", prefs().getString("PASS", ""))
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
