/*
 * Resets the dashboard after an IP lookup fails: it clears the shared ipaddr, restores the CONNECT
 * label, stops the VPN and shows a toast; being a suspend (CoroutineScope) -> Unit, it can be
 * passed as a withContext block.
 */
package com.sydetia.uavpn

import android.widget.Button
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

class ShowResolveFailure(
    private val buttonControl: Button,
    private val activity: DashboardActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ipaddr = ""
        buttonControl.text = "CONNECT"
        //DISCONNECT FROM VPN
        try {
            activity.startVpnService(VpnAction.ACTION_DISCONNECT)
            activity.vpnThread.stopProcess()
        } catch (e: java.lang.Exception) {
        }
        // Runs even if the disconnect above threw, because each stop step has its own catch.
        try {
            Utils.stopVService(activity.applicationContext)
        } catch (e: java.lang.Exception) {
        }

        //ERROR
        Toast.makeText(
            activity.applicationContext,
            "Failed to resolve IP address!",
            Toast.LENGTH_SHORT
        ).show()
    }
}
