/*
 * Clears ZEROADS both in the preferences, which DashboardActivity reads only in onCreate, and in
 * the running activity's field, so the change holds now and after a restart.
 */
package com.sydetia.uavpn

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope

class ShowInvalidDialog(
    private val editor: SharedPreferences.Editor,
    private val activity: DashboardActivity
) : suspend (CoroutineScope) -> Unit {

    // INVALID: the service refused this device, its ZEROADS is revoked
    override suspend fun invoke(scope: CoroutineScope) {
        editor.putString("ZEROADS", "")
        editor.apply()
        activity.zeroads = ""
        activity.showDialog("Message", "This device was refused by the VPN service!")
    }
}
