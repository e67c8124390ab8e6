/*
 * Sets activity.ping to 1, installs the latency adapter on the list view, and sets the action bar
 * title to the server count.
 */
package com.sydetia.uavpn

import android.widget.ListView
import androidx.appcompat.app.ActionBar
import kotlinx.coroutines.CoroutineScope

internal class ShowPingedServers(
    private val activity: ServersActivity,
    private val adapter: ListAdapterServersByLatency,
    private val list: List<String>
) : suspend (CoroutineScope) -> ActionBar? {

    override suspend fun invoke(scope: CoroutineScope): ActionBar? {
        activity.ping = 1
        val listView: ListView = activity.findViewById(R.id.listView)
        listView.adapter = null
        listView.adapter = adapter
        // Returns the action bar, or null when the activity has none.
        return activity.supportActionBar?.apply {
            title = "${list.size} VPN servers"
        }
    }
}
