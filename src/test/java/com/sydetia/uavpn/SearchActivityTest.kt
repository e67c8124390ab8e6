/*
 * Tests that the search button reads the app id from the web view's current page. A store page
 * with id= adds its package in front of MANUALPACKAGES, and a page without one shows an error
 * dialog and adds nothing.
 */
package com.sydetia.uavpn

import android.content.DialogInterface
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    /**
     * Loads url, clicks search and returns the dialog that the click opened.
     */
    private fun addPage(url: String): AlertDialog {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        activity.findViewById<WebView>(R.id.webView).loadUrl(url)
        activity.findViewById<Button>(R.id.buttonSearch).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun storePageAddsItsPackage() {
        prefs().edit().putString("MANUALPACKAGES", "org.example.old↓").apply()
        addPage("https://play.google.com/store/apps/details?id=org.example.app&hl=en").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Only the id value is taken, not the hl parameter after it, and the new package goes
        // before the old one, each ending with ↓.
        idleUntil { prefs().getString("MANUALPACKAGES", "") == "org.example.app↓org.example.old↓" }
    }

    @Test
    fun pageWithoutAppIdAddsNothing() {
        val dialog = addPage("https://play.google.com/store/apps/")
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("The app id could not be found!"))
        assertEquals("", prefs().getString("MANUALPACKAGES", ""))
    }
}
