package com.sydetia.uavpn

import kotlinx.coroutines.CoroutineScope

class ShowLimitDialog(
    private val activity: DashboardActivity
) : suspend (CoroutineScope) -> Unit {

    // LIMIT: the free limit is reached, the VPN was disconnected
    override suspend fun invoke(scope: CoroutineScope) {
        // ValidateVpnUser shows this only after stopping the service, and only when ZEROADS is not
        // "1".
        activity.disconnected()
        activity.showDialog("Limit", "The free limit has been reached, the VPN was disconnected!")
    }
}
