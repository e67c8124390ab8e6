/*
 * Puts the dashboard back to its disconnected state, then shows a dialog naming the new package
 * and its version. The Install button opens that package's store page, and Cancel just closes it.
 */
package com.sydetia.uavpn

import kotlinx.coroutines.CoroutineScope

class ShowSwapDialog(
    private val activity: DashboardActivity,
    private val packageSwapVersion: String,
    private val packageSwapName: String
) : suspend (CoroutineScope) -> Unit {

    // SWAP: the VPN was disconnected, the app moved to another package
    override suspend fun invoke(scope: CoroutineScope) {
        activity.disconnected()
        activity.showDialog("Update", "The app has moved to a new package (version $packageSwapVersion), please install it:\n\n$packageSwapName",
            "→ Install", packageSwapName)
    }
}
