/*
 * Shows the cached VPNGATE entries whose text contains the activity's country, in random order,
 * through a new ListAdapterServers on the list view, and then calls activity.load().
 */
package com.sydetia.uavpn

import android.content.SharedPreferences
import android.widget.ListView
import kotlinx.coroutines.CoroutineScope

internal class ShowCountryServers(
    private val activity: ServersActivity,
    private val prefs: SharedPreferences
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.supportActionBar?.apply {
            title = "Latency checking..."
        }
        // Entries are separated by "↓". An empty preference gives a single empty entry.
        val vpngate = prefs.getString("VPNGATE", "").toString().split("↓")
        val vpnlist = vpngate
            .filter { it.contains(activity.country) } as MutableList<String>
        val listView: ListView = activity.findViewById(R.id.listView)
        vpnlist.shuffle()
        val listAdapter = ListAdapterServers(
            activity,
            vpnlist
        )
        listView.adapter = null
        listView.adapter = listAdapter
        activity.load()
    }
}
