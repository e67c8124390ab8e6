/*
 * Dashboard timer task that refreshes the latency and credits labels on each run. Every 100th run
 * it builds a device description and passes it with the web view to LoadInfoPage on the main
 * dispatcher. While ipaddr is non-empty and the button reads "DISCONNECT", it pings the address in
 * the background; otherwise it resets the labels and the activity's timers.
 */
package com.sydetia.uavpn

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LatencyTimerTask(
    private val buttonControl: Button,
    private val activity: DashboardActivity,
    private val webView: WebView,
    private val prefs: SharedPreferences,
    private val textViewLatency: TextView,
    private val textViewCredits: TextView
) : TimerTask() {
    /**
     * Run counter; only its value modulo 100 is used, so the info step fires on runs 100, 200, and
     * so on.
     */
    private var count = 0

    override fun run() {
        try {
            count++
            if (count % 100 == 0) {
                try {
                    GlobalScope.launch(Dispatchers.IO) {
                        val info =
                            Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES::class.java.fields[Build.VERSION.SDK_INT].name
                        withContext(Dispatchers.Main, LoadInfoPage(webView, activity, info))
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (ipaddr != "" && buttonControl.text == "DISCONNECT") {
                GlobalScope.launch(Dispatchers.IO) {
                    var port = prefs.getString("SSL_PORT", "").toString()
                    // An address containing a colon is pinged on port 80 instead of the stored
                    // SSL_PORT.
                    if (ipaddr.contains(":")) port = "80"
                    val ping: String = Utils.pingIPAddress(ipaddr, port)
                    withContext(Dispatchers.Main) {
                        textViewLatency.text = "Latency: " + ping + "ms"
                        // The ping result is parsed as an integer to choose the label colour
                        // through Utils.htmlColor.
                        textViewLatency.setTextColor(Color.parseColor(Utils.htmlColor(ping.toInt())))
                    }
                }
            } else {
                // With both zeroed, VpnTimerTask neither counts down nor issues a disconnect.
                activity.timeconnect = 0
                activity.timeleft = 0
                GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        textViewLatency.text = "Latency: ---ms"
                        textViewLatency.setTextColor(ContextCompat.getColor(activity, R.color.ic_launcher_background))
                        textViewCredits.text = "VPN Timer"
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
        }
    }
}
