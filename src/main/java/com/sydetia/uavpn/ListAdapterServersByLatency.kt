/*
 * Renders one list row per server from a bullet-separated string. getView strips line breaks,
 * splits the fields, loads a flag through Picasso and colors the hostname and latency by the
 * leading latency number. A malformed entry only leaves the row partly filled.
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

class ListAdapterServersByLatency(private val context: Activity, private val input: List<String>) : ArrayAdapter<String>(context, R.layout.listview_servers, input) {

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A new row is inflated on every call, and convertView is never reused.
        val rowView = inflater.inflate(R.layout.listview_servers, null, true)
        val flags = rowView.findViewById<ImageView>(R.id.flags)
        val hostname = rowView.findViewById<TextView>(R.id.hostname)
        val location = rowView.findViewById<TextView>(R.id.location)
        val strength = rowView.findViewById<TextView>(R.id.strength)
        val latency = rowView.findViewById<TextView>(R.id.latency)

        try {
			// 0 latency, 1 points, 2 text for sydetia hosts, 3 Mbps, 4 hostname, 5 location, 6 location detail
            val servidor = input[position].replace("\r", "").replace("\n", "").split("•").toTypedArray()
            // The flag is keyed by the first two characters of the location, and only when the
            // location is longer than two characters.
            if (servidor[5].length > 2) { Picasso.get().load(Utils.getFlags(context, servidor[5].substring(0, 2))).into(flags) }
            hostname.text = servidor[4]
            location.text = servidor[5]+" "+servidor[6]
            strength.text = servidor[1]+" points → "+servidor[3]+" Mbps"
            // Because this runs after the generic text, a hostname containing "sydetia" in any
            // case shows field 2 instead.
            if (hostname.text.toString().lowercase().contains("sydetia")) { strength.text = "${servidor[2]}" }
            latency.text = servidor[0]
            // The first three characters of the latency must be digits, so "045 ms" gives 45.
            // Shorter or non-numeric text throws, and the default color stays.
            hostname.setTextColor(Color.parseColor(Utils.htmlColor(servidor[0].substring(0,3).toInt())))
            latency.setTextColor(Color.parseColor(Utils.htmlColor(servidor[0].substring(0,3).toInt())))
        } catch (ignore: Exception) { }

        return rowView
    }
}
