package com.sydetia.uavpn

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class ShowSwapDialog(
    private val activity: DashboardActivity,
    private val packageSwapVersion: AtomicReference<String?>,
    private val packageSwapName: AtomicReference<String?>
) : suspend (CoroutineScope) -> Unit {

    // SWAP: the VPN was disconnected, the app moved to another package
    override suspend fun invoke(scope: CoroutineScope) {
        activity.disconnected()
        activity.showDialog("Update", "The app has moved to a new package (version ${packageSwapVersion.get()}), please install it:\n\n${packageSwapName.get()}",
            "→ Install", packageSwapName.get())
    }
}
