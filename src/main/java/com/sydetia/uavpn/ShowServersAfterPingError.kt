/*
 * Does the same steps as the normal result display (ping set to 1, the latency adapter installed,
 * a title with the list size) and adds a toast asking the user to re-run the ping check.
 */
package com.sydetia.uavpn

import android.widget.ListView
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class ShowServersAfterPingError(
    private val activity: ServersActivity,
    private val adapter: ListAdapterServersByLatency,
    private val list: List<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.ping = 1
        val listView: ListView = activity.findViewById(R.id.listView)
        listView.adapter = null
        listView.adapter = adapter
        // The title is skipped when the activity has no action bar, but the toast still shows.
        activity.supportActionBar?.apply {
            title = "${list.size} VPN servers"
        }
        Toast.makeText(
            activity.applicationContext,
            "There was an unexpected error in the ping test, please try to check it again manually!",
            Toast.LENGTH_SHORT
        ).show()
    }
}
