/*
 * Copies the cached server data strings from SharedPreferences into the shared AtomicReferences,
 * then shows a toast saying that the network connection is not stable. A key that is missing
 * yields an empty string.
 */
package com.sydetia.uavpn

import android.content.SharedPreferences
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class RestoreServerLists(
    private val vpnextra: AtomicReference<String?>,
    private val prefs: SharedPreferences,
    private val vpnextraendpoint: AtomicReference<String?>,
    private val vpnextrainfo: AtomicReference<String?>,
    private val vpnextralist: AtomicReference<String?>,
    private val vpnfree: AtomicReference<String?>,
    private val vpngate: AtomicReference<String?>,
    private val vpndns: AtomicReference<String?>,
    private val activity: ServersActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Each set replaces whatever the reference held, so code reading these references after
        // invoke sees the saved copies.
        vpnextra.set(prefs.getString("VPNEXTRA", "").toString())
        vpnextraendpoint.set(prefs.getString("VPNEXTRAENDPOINT", "").toString())
        vpnextrainfo.set(prefs.getString("VPNEXTRAINFO", "").toString())
        vpnextralist.set(prefs.getString("VPNEXTRALIST", "").toString())
        vpnfree.set(prefs.getString("VPNFREE", "").toString())
        vpngate.set(prefs.getString("VPNGATE", "").toString())
        vpndns.set(prefs.getString("VPNDNS", "").toString())
        // The toast uses the application context, not the activity itself.
        Toast.makeText(
            activity.applicationContext,
            "Network connection is not stable!",
            Toast.LENGTH_SHORT
        ).show()
    }
}
