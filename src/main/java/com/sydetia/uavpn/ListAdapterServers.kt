/*
 * Fills a server row from one entry split on "•": fields 0 and 2 form the strength line, 3 is the
 * hostname, 4 and 5 the location, with a flag picked from the first two characters of field 4.
 */
package com.sydetia.uavpn

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import java.util.Locale

class ListAdapterServers(private val context: Activity, private val input: List<String>) : ArrayAdapter<String>(context, R.layout.listview_servers, input) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater: LayoutInflater = context.layoutInflater
        val rowView = layoutInflater.inflate(R.layout.listview_servers, null, true)

        val flags = rowView.findViewById(R.id.flags) as ImageView
        val hostname = rowView.findViewById(R.id.hostname) as TextView
        val location = rowView.findViewById(R.id.location) as TextView
        val strength = rowView.findViewById(R.id.strength) as TextView
        val latency = rowView.findViewById(R.id.latency) as TextView

        // Line breaks are stripped before splitting so the last field carries no trailing "\r" or
        // "\n" into the location text.
        val split = input[position].replace("\r", "").replace("\n", "").split("•")

        try {
            if (split[4].length > 2) { Picasso.get().load(Utils.getFlags(context, split[4].substring(0,2))).into(flags) }
            hostname.text = split[3]
            location.text = split[4] + " " + split[5]
            strength.text = split[0] + " points \u2192 " + split[2] + " Mbps"
            // Hostnames containing this marker show field 1 alone instead of the "120 points → 35
            // Mbps" form built from fields 0 and 2.
            if(hostname.text.toString().lowercase(Locale.ROOT).contains("sydetia")) {
                strength.text = split[1]
            }
            latency.text = ""
        } catch (e: Exception) {}

        return rowView
    }
}
