/*
 * Lists VPN servers. refresh fetches the seven lists named in KEYS from the service on IO and
 * keeps them in the preferences. When the request fails it falls back to the kept lists, and in
 * either case ShowCountryServers then fills the list on the main thread. load pings the rows shown
 * and swaps in a ListAdapterServersByLatency. The search box filters searchList, and choosing a
 * row writes DOMAIN, HOST, PORT and COUNTRY and brings DashboardActivity to the front. The country
 * dialog sets country and calls refresh again.
 */
package com.sydetia.uavpn

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.SearchView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import java.net.URL
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServersActivity : AppCompatActivity() {
    /**
     * Set to 1 on the first ad request, so loadAdMobNativeAds asks for at most one ad per
     * activity.
     */
    var nativeads = 0
    var ping = 0
    // The ping's parallel coroutines add to them
    val searchList: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val latencyList: MutableList<String> = Collections.synchronizedList(mutableListOf())
    var country = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servers)

        setSupportActionBar(findViewById(R.id.toolbarServers))
        findViewById<Toolbar>(R.id.toolbarServers).setTitleTextColor(ContextCompat.getColor(this, R.color.ic_launcher_background))
        supportActionBar?.title = "VPN servers"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, _, position, _ ->
            // Rows sorted by latency have it in front; the other rows start with the points
            val offset = if (parent.adapter is ListAdapterServersByLatency) 1 else 0
            // Line breaks are removed before splitting on •, so the last field carries no stray \r
            // or \n.
            val selectedItem = parent.getItemAtPosition(position).toString().replace("\r", "").replace("\n", "").split("•")
            // E.g. 50•Free•10•vpn1.vpn-service.example:4443•JP Japan gives the domain at index 3,
            // host vpn1.vpn-service.example and port 4443; without a colon the port stays 443.
            val domain = selectedItem[3 + offset]
            var host = domain
            var port = "443"
            if (domain.contains(":")) {
                host = domain.split(":")[0]
                port = domain.split(":")[1]
            }
            // DOMAIN in capitals becomes the dashboard's title; HOST in lower case is what gets
            // resolved and connected to.
            editor.putString("DOMAIN", host.uppercase(Locale.getDefault()))
            editor.putString("HOST", host.lowercase(Locale.getDefault()))
            editor.putString("PORT", port)
            // The first two letters of the country field, e.g. JP from JP Japan.
            editor.putString("COUNTRY", selectedItem[4 + offset].take(2))
            editor.apply()
            val intent = Intent(this, DashboardActivity::class.java)
            // Brings a running dashboard to the front instead of stacking a new one.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
        }

        refresh()
        loadAdMobNativeAds()
    }

    // Fetches the service's lists, falls back to the kept ones, then shows the country's servers
    private fun refresh() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = prefs.edit()
        // One holder per KEYS entry, in KEYS order, handed to RestoreServerLists when the request
        // fails.
        val lists = List(7) { AtomicReference<String?>() }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val query = "versioncode=" + getString(R.string.version) + "&packagename=" + packageName + "&mobilename=" + Build.MANUFACTURER +
                        " " + Build.MODEL + "&androidid=" + Utils.MD5(prefs.getString("UUID", "").toString()) + "&note=VPNLIST"
                val answer = URL("https://vpn-service.example/repository/vpnrequestmobile.php?message=" +
                        Utils.encrypt(query, "").replace("+", "")).readText().split("|")
                // All seven fields are taken before anything is stored: an answer with fewer
                // |-separated fields throws here and goes to the fallback without touching the
                // kept lists.
                val values = KEYS.indices.map { answer[it] }
                KEYS.forEachIndexed { i, key ->
                    lists[i].set(values[i])
                    editor.putString(key, values[i])
                }
                editor.apply()
            } catch (e: Exception) {
                withContext(Dispatchers.Main, RestoreServerLists(lists[0], prefs, lists[1], lists[2], lists[3],
                    lists[4], lists[5], lists[6], this@ServersActivity))
            }
            // Runs after either path, so the list is filled from fresh or kept data.
            withContext(Dispatchers.Main, ShowCountryServers(this@ServersActivity, prefs))
        }
    }

    // Pings the servers that the list shows, then shows them fastest first
    fun load() {
        val listView: ListView = findViewById(R.id.listView)
        // Read on the main thread before the launch, since the adapter belongs to the view.
        val list = (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
        ping = 0
        searchList.clear()
        latencyList.clear()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // coroutineScope returns only when every child coroutine of PingServers has
                // finished, so the sort sees all results.
                coroutineScope(PingServers(list, this@ServersActivity))
                latencyList.sort()
                withContext(Dispatchers.Main, ShowPingedServers(this@ServersActivity, ListAdapterServersByLatency(this@ServersActivity, latencyList), list))
            } catch (e: Exception) {
                // On an error the latency list is shown with whatever rows were added before it.
                withContext(Dispatchers.Main, ShowServersAfterPingError(this@ServersActivity, ListAdapterServersByLatency(this@ServersActivity, latencyList), list))
            }
        }
    }

    private fun loadAdMobNativeAds() {
        // Skipped when the service's settings disable AdMob native ads, or when an ad was already
        // requested.
        if (disabledadmobnativeads == 0 && nativeads == 0) {
            nativeads = 1
            AdLoader.Builder(this, "")
                .withAdListener(NativeAdListener(findViewById(R.id.nativeAdContainer), this))
                .build()
                .loadAd(AdRequest.Builder().build())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.servers, menu)
        menuInflater.inflate(R.menu.search, menu)
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.queryHint = HtmlCompat.fromHtml("<font color=#C0C0C0>Type search here...</font>", 0)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Case-insensitive substring match over searchList, not over the adapter's current
                // rows.
                val filteredList = searchList.filter { it.lowercase().contains(newText.toString().lowercase()) }
                val listView: ListView = findViewById(R.id.listView)
                listView.adapter = null
                listView.adapter = ListAdapterServersSearch(this@ServersActivity, filteredList)
                return true
            }
        })
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_country) return super.onOptionsItemSelected(item)
        // The country codes found in VPNGATE
        val countries = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("VPNGATE", "").toString().split("↓")
            .mapNotNull { it.split("•").getOrNull(4)?.take(2) }.distinct().sorted().toTypedArray()
        // Entries were split on ↓ and fields on •; entries with fewer than five fields are
        // skipped, and the codes are deduplicated and sorted, so which indexes straight into
        // countries.
        val alert = AlertDialog.Builder(this)
            .setTitle("Country")
            .setItems(countries) { _, which ->
                country = countries[which]
                refresh()
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            .create()
        alert.show()
        alert.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorMaster5))
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        /**
         * Order matters: the i-th |-separated field of the service's answer is stored under the
         * i-th key.
         */
        val KEYS = listOf("VPNEXTRA", "VPNEXTRAENDPOINT", "VPNEXTRAINFO", "VPNEXTRALIST", "VPNFREE", "VPNGATE", "VPNDNS")
    }
}
