/*
 * Countdown of the activity's remaining VPN time, shown in the credits label and skipped entirely
 * when zeroads is "1". While time remains, each run takes off one unit; once it is gone after a
 * connection, the VPN is shut down.
 */
package com.sydetia.uavpn

import android.widget.TextView
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VpnTimerTask(
    private val activity: DashboardActivity,
    private val textViewCredits: TextView
) : TimerTask() {
    override fun run() {
        try {
            if (activity.zeroads != "1") {
                if (activity.timeleft > 0) {
                    activity.timeleft -= 1
                    // The cap applies after the decrement: 9000 becomes 8999, then 7200, shown as
                    // "2h 00m 00s".
                    if (activity.timeleft > 7200) activity.timeleft = 7200
                    GlobalScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            // Example: 4999 gives 4999/3600 = 1, 1399/60 = 23 and 4999%60 = 19, so
                            // "1h 23m 19s".
                            val timeleftnew = String.format(
                                "%dh %02dm %02ds",
                                activity.timeleft / 3600,
                                (activity.timeleft % 3600) / 60,
                                (activity.timeleft % 60)
                            )
                            textViewCredits.text = timeleftnew
                        }
                    }
                } else {
                    if (activity.timeconnect == 1) { //when user has connected and timeleft <= 0, then disconnect
                        // The flag is cleared first, so later runs with no time left do not
                        // disconnect again.
                        activity.timeconnect = 0
                        try {
                            //Service
                            activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                            //Thread
                            activity.vpnThread.stopProcess()
                        } catch (ignored: java.lang.Exception) {
                        }
                        // Runs even when the calls above throw, since their exceptions are
                        // swallowed.
                        Utils.stopVService(activity.applicationContext)
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
        }
    }
}
