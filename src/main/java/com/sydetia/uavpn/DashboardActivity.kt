/*
 * Drives the main screen. Each connect resolves the chosen host off the main thread, records the
 * server in the preferences, starts SstpVpnService with ACTION_CONNECT and then runs the service's
 * validation, whose answers may call disconnected and showDialog. Two timer tasks refresh latency,
 * credits and countdown every second, from one second after onCreate until onDestroy cancels the
 * timer. The button's own text, CONNECT or DISCONNECT, is the state that decides what a click
 * does. The top-level variables are shared with the rest of the app: disconnected clears ipaddr,
 * and ServersActivity reads disabledadmobnativeads.
 */
package com.sydetia.uavpn

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import de.blinkt.openvpn.core.OpenVPNThread
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// The resolved address of the connected server, and the ads settings that the service answers
var ipaddr: String = ""
var disabledads: Int = 0
var disabledgamads: Int = 0
var disabledgamnativeads: Int = 0
var disabledadmobnativeads: Int = 0
var adsratio: Int = 0

class DashboardActivity : AppCompatActivity() {
    var timeconnect = 0
    /**
     * Set to 7200 on each connect; DashboardActivityTest expects the VPN to be stopped when it
     * runs out, unless ZEROADS is set.
     */
    var timeleft = 0
    var zeroads = ""
    val vpnThread = OpenVPNThread()
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = prefs.edit()
        // Created on the first run and kept; ServersActivity sends its MD5 as androidid.
        if (prefs.getString("UUID", "").toString() == "") {
            editor.putString("UUID", UUID.randomUUID().toString()).apply()
        }
        // Read only here, so a later change reaches the running screen only through this field, as
        // ShowInvalidDialog does it.
        zeroads = prefs.getString("ZEROADS", "").toString()

        setSupportActionBar(findViewById(R.id.toolbarDashboard))
        findViewById<Toolbar>(R.id.toolbarDashboard).setTitleTextColor(ContextCompat.getColor(this, R.color.ic_launcher_background))

        val buttonControl: Button = findViewById(R.id.buttonControl)
        val textViewCredits: TextView = findViewById(R.id.textViewCredits)
        timer.schedule(LatencyTimerTask(buttonControl, this, findViewById<WebView>(R.id.webView),
            prefs, findViewById(R.id.textViewLatency), textViewCredits), 1000, 1000)
        timer.schedule(VpnTimerTask(this, textViewCredits), 1000, 1000)

        buttonControl.setOnClickListener {
            if (buttonControl.text == "CONNECT") {
                // Name resolution blocks, so it runs on IO; a failure shows ShowResolveFailure on
                // the main thread and returns before anything is written or started.
                GlobalScope.launch(Dispatchers.IO) {
                    val host = prefs.getString("HOST", "").toString()
                    try {
                        // Kept for the HISTORY entry below until disconnected clears it.
                        ipaddr = InetAddress.getByName(host).hostAddress.toString()
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main, ShowResolveFailure(buttonControl, this@DashboardActivity))
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        val port = prefs.getString("PORT", "443").toString()
                        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                        // ControlClient reads SSL_PORT when it opens the socket.
                        editor.putString("SSL_PORT", port)
                        // The new entry goes in front, with fields split by ↓ and each entry ended
                        // by •, e.g. vpn1.vpn-service.example:4443↓address↓date↓user↓pass↓JP•.
                        editor.putString("HISTORY", "$host:$port↓$ipaddr↓$date↓" + prefs.getString("USER", "") + "↓" +
                                prefs.getString("PASS", "") + "↓" + prefs.getString("COUNTRY", "") + "•" + prefs.getString("HISTORY", ""))
                        editor.apply()
                        buttonControl.text = "DISCONNECT"
                        timeconnect = 1
                        timeleft = 7200
                        // Started after apply has put the new values in memory, so the service
                        // sees the new SSL_PORT.
                        startVpnService(VpnAction.ACTION_CONNECT)
                    }
                    // The service's validation: its answer may disconnect again
                    ValidateVpnUser(this@DashboardActivity, editor, prefs).invoke(this)
                }
            } else {
                // One try covers both calls, so stopVService and disconnected still run if either
                // throws.
                try {
                    startVpnService(VpnAction.ACTION_DISCONNECT)
                    vpnThread.stopProcess()
                } catch (e: java.lang.Exception) {
                }
                Utils.stopVService(applicationContext)
                disconnected()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // ServersActivity stores DOMAIN as the uppercased host.
        supportActionBar?.title = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("DOMAIN", "")
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val screen = when (item.itemId) {
            R.id.action_servers -> ServersActivity::class.java
            R.id.action_history -> HistoryActivity::class.java
            R.id.action_applications -> ApplicationsActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    fun startVpnService(action: VpnAction) {
        startService(Intent(this, SstpVpnService::class.java).setAction(action.value))
    }

    // The dashboard after a disconnect
    fun disconnected() {
        ipaddr = ""
        timeconnect = 0
        findViewById<Button>(R.id.buttonControl).text = "CONNECT"
    }

    // One of the app's dialogs; the positive button opens the store page of the package, when there is one
    fun showDialog(title: String, message: String, positive: String = "Close", packageName: String? = null) {
        // Not cancelable, so only a button closes the dialog.
        val builder = AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positive) { dialog, _ ->
                if (packageName != null) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                dialog.cancel()
            }
        if (packageName != null) builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle(title)
        // The buttons and the window decoration exist only once the dialog is shown, so the
        // styling follows show.
        alert.show()
        alert.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        alert.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(this, R.color.colorMaster5))
    }
}
