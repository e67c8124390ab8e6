/*
 * Builds search-result rows like the latency list but reads latency from the last field. Each call
 * parses one bullet-separated string, fills hostname, location and strength, and colors hostname
 * and latency from the leading digits of field 6. Any exception leaves the remaining views unset.
 */
package com.sydetia.uavpn

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso

class ListAdapterServersSearch(private val context: Activity, private val input: List<String>) : ArrayAdapter<String>(context, R.layout.listview_servers, input) {

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A fresh row is inflated on every call, ignoring convertView.
        val rowView = inflater.inflate(R.layout.listview_servers, null, true)
        val flags = rowView.findViewById<ImageView>(R.id.flags)
        val hostname = rowView.findViewById<TextView>(R.id.hostname)
        val location = rowView.findViewById<TextView>(R.id.location)
        val strength = rowView.findViewById<TextView>(R.id.strength)
        val latency = rowView.findViewById<TextView>(R.id.latency)

        try {
			// 0 points, 1 text for sydetia hosts, 2 Mbps, 3 hostname, 4 location, 5 location detail, 6 latency
            val servidor = input[position].replace("\r", "").replace("\n", "").split("•").toTypedArray()
            // Location "DE Berlin" yields flag key "DE". Locations of two characters or fewer get
            // no flag.
            if (servidor[4].length > 2) { Picasso.get().load(Utils.getFlags(context, servidor[4].substring(0, 2))).into(flags) }
            hostname.text = servidor[3]
            location.text = servidor[4]+" "+servidor[5]
            strength.text = servidor[0]+" points → "+servidor[2]+" Mbps"
            // For "sydetia" hosts, matched case-insensitively, the points and Mbps text is
            // replaced by field 1.
            if (hostname.text.toString().lowercase().contains("sydetia")) { strength.text = "${servidor[1]}" }
            latency.text = servidor[6]
            // "120ms" parses as 120 for the color. A latency like "9" throws here, so the coloring
            // is skipped.
            hostname.setTextColor(Color.parseColor(Utils.htmlColor(servidor[6].substring(0,3).toInt())))
            latency.setTextColor(Color.parseColor(Utils.htmlColor(servidor[6].substring(0,3).toInt())))
        } catch (ignore: Exception) { }

        return rowView
    }
}
