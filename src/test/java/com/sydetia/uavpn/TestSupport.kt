package com.sydetia.uavpn

import android.content.SharedPreferences
import android.os.Looper
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ServiceStandIn
import standin.VpnServerStandIn

// The stand-ins of stubs/, started once for the test run: the service on 443, a VPN server on 4443
object StandIns {
    /**
     * Mutable, so a test that stops the service can replace it.
     */
    var service = ServiceStandIn()
    val vpnServer = VpnServerStandIn()
}

fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

// Runs the main looper until the condition holds: the app's background work posts its results there
fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    // Background work posts its results to the main looper, so the looper is idled between checks.
    // The sleep gives those threads time to run.
    while (!condition()) {
        // Throws IllegalStateException "timed out" once the limit passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
