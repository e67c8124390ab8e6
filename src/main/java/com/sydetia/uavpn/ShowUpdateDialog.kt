package com.sydetia.uavpn

import kotlinx.coroutines.CoroutineScope

class ShowUpdateDialog(
    private val activity: DashboardActivity
) : suspend (CoroutineScope) -> Unit {

    // UPDATE: the VPN was disconnected, a newer version is required
    override suspend fun invoke(scope: CoroutineScope) {
        activity.disconnected()
        // The install button targets this app's own package, for updating in place.
        activity.showDialog("Update", "A newer version of the app is required, please update it!", "→ Update", activity.packageName)
    }
}
