/*
 * Robolectric tests of the application filter. Before each test one package is installed in the
 * shadow package manager and DONOTSHOWAGAIN is set to 1. Turning a row on adds the package, ending
 * with ↓, to APPS and sets its own APPS: package key to 1; turning it off removes it and sets 0.
 * Resetting through the menu and its confirming dialog turns every app off.
 */
package com.sydetia.uavpn

import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ApplicationsActivityTest {
    private val pkg = "org.example.app"

    @Before
    fun installApp() {
        val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Example" }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        prefs().edit().putString("DONOTSHOWAGAIN", "1").apply()
    }

    private fun rowButton(activity: ApplicationsActivity): Button {
        val listView = activity.findViewById<ListView>(R.id.listView)
        // Finds the row whose item text contains the package, then builds a fresh view for it with
        // no view to reuse.
        val position = (0 until listView.adapter.count).first { listView.adapter.getItem(it).toString().contains(pkg) }
        return listView.adapter.getView(position, null, listView).findViewById(R.id.button)
    }

    @Test
    fun installedAppSwitchedOnAndOff() {
        val activity = Robolectric.buildActivity(ApplicationsActivity::class.java).setup().get()
        val button = rowButton(activity)
        // Waits for OFF before the first click, so the clicks start from a known state.
        idleUntil { button.text == "OFF" }
        button.performClick()
        assertEquals("ON", button.text)
        assertEquals("$pkg↓", prefs().getString("APPS", ""))
        assertEquals("1", prefs().getString("APPS: $pkg", ""))
        button.performClick()
        assertEquals("", prefs().getString("APPS", ""))
        assertEquals("0", prefs().getString("APPS: $pkg", ""))
    }

    @Test
    fun resetSwitchesEveryAppOff() {
        prefs().edit().putString("APPS", "$pkg↓").putString("APPS: $pkg", "1").apply()
        val activity = Robolectric.buildActivity(ApplicationsActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.action_reset)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for this title before building a new row view, so the check sees the state after
        // the reset.
        idleUntil { activity.supportActionBar?.title == "Application filter" }
        assertEquals("OFF", rowButton(activity).text)
        assertEquals("", prefs().getString("APPS", ""))
        assertEquals("0", prefs().getString("APPS: $pkg", ""))
    }
}
