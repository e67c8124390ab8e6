/*
 * Fills a history row from one entry split on '↓' into description, address, timeline, username,
 * password and a two-letter flag code, loading the flag image through Picasso.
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

class ListAdapterHistory(private val context: Activity, private val input: List<String>) : ArrayAdapter<String>(context, R.layout.listview_history, input) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater: LayoutInflater = context.layoutInflater
        val rowView = layoutInflater.inflate(R.layout.listview_history, null, true)

        val flags = rowView.findViewById(R.id.flags) as ImageView
        val description = rowView.findViewById(R.id.description) as TextView
        val ipaddr = rowView.findViewById(R.id.ipaddr) as TextView
        val timeline = rowView.findViewById(R.id.timeline) as TextView
        val username = rowView.findViewById(R.id.username) as TextView
        val password = rowView.findViewById(R.id.password) as TextView

        try {
            val split = input[position].split('↓')
            // Field 5 is read first, so an entry with fewer than six fields throws here and the
            // catch leaves every text view at its layout default; flags load only for codes of
            // exactly two characters.
            if(split[5].length == 2) { Picasso.get().load(Utils.getFlags(context, split[5])).into(flags) }
            description.text = split[0]
            ipaddr.text = split[1]
            // A timeline field of "3 days" shows as "Timeline → 3 days".
            timeline.text = "Timeline \u2192 " + split[2]
            username.text = split[3]
            password.text = split[4]
        } catch (e:Exception){}

        return rowView
    }
}
