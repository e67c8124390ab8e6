/*
 * Builds one row per app entry and lets the user toggle that app in shared preferences. Entries
 * split on "•" into label, package name and a state field, and a "RESET" state clears the app's
 * saved choice before the row is drawn. The icon is fetched on an IO coroutine and bound on the
 * main thread. Clicks keep two stores in step: the "↓"-terminated package list under "APPS" and a
 * per-package "APPS: <package>" flag of "1" or "0".
 */
package com.sydetia.uavpn

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ListAdapterApplications(private val context: Activity, private val input: List<String>) : ArrayAdapter<String>(context, R.layout.listview_servers, input) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val layoutInflater: LayoutInflater = context.layoutInflater
        val rowView = layoutInflater.inflate(R.layout.listview_applications, null, true)

        // settings
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // One editor is shared by the RESET branch and the click listener, and each of them calls
        // apply after its pair of puts.
        val sed = sp.edit()

        val button = rowView.findViewById(R.id.button) as Button
        val appicon = rowView.findViewById(R.id.appicon) as ImageView
        val appname = rowView.findViewById(R.id.appname) as TextView
        val apppackage = rowView.findViewById(R.id.apppackage) as TextView

        // Entries need at least three fields: index 0 is the label, 1 the package name and 2 the
        // state checked next, so a shorter entry makes split[2] throw outside any catch.
        val split = input[position].split("•")

        if(split[2] == "RESET") {
            button.text = "OFF"
            button.setBackgroundColor(Color.parseColor("#9E9E9E"))
            // Removing "package↓" undoes exactly what the ON click appends, e.g. "a.b↓c.d↓"
            // becomes "a.b↓" when c.d is reset.
            sed.putString("APPS", sp.getString("APPS", "").toString().replace(split[1] + "↓", ""))
            sed.putString("APPS: " + split[1], "0")
            sed.apply()

            // coroutines: load app icon and labels
            try {
                GlobalScope.launch(Dispatchers.IO) {

                    // The placeholder is set first so a package that cannot be resolved, which
                    // makes getApplicationIcon throw, still gets an icon.
                    var appIcon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_settings_24)!!
                    try { appIcon = context.packageManager.getApplicationIcon(split[1]) } catch (e: Exception) {}

                    withContext(Dispatchers.Main) {
                        appicon.setImageDrawable(appIcon)
                        appname.text = split[0]
                        apppackage.text = split[1]
                    }
                }
            } catch (e: Exception) {}
        } else {

            // coroutines: load app icon and labels
            GlobalScope.launch(Dispatchers.IO) {

                var appIcon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_settings_24)!!
                try { appIcon = context.packageManager.getApplicationIcon(split[1]) } catch (e: Exception) {}

                withContext(Dispatchers.Main) {
                    appicon.setImageDrawable(appIcon)
                    appname.text = split[0]
                    apppackage.text = split[1]

                    // exclude our package
                    if(split[1].contains("sydetia")) { button.isEnabled = false }

                    // button
                    if(sp.getString("APPS: " + split[1], "").toString() == "1") {
                        button.text = "ON"
                        button.setBackgroundColor(Color.parseColor("#4CAF50"))
                    } else {
                        button.text = "OFF"
                        button.setBackgroundColor(Color.parseColor("#9E9E9E"))
                    }
                }
            }
        }

        button.setOnClickListener {

            // The label is the state source here, so the text set earlier, "ON" or "OFF", decides
            // which branch runs and what is written to preferences.
            if (button.text == "OFF") {

                button.text = "ON"
                button.setBackgroundColor(Color.parseColor("#4CAF50"))

                sed.putString("APPS", sp.getString("APPS", "") + split[1] + "↓")
                sed.putString("APPS: " + split[1], "1")
                sed.apply()

            } else {

                button.text = "OFF"
                button.setBackgroundColor(Color.parseColor("#9E9E9E"))

                sed.putString("APPS", sp.getString("APPS", "").toString().replace(split[1] + "↓", ""))
                sed.putString("APPS: " + split[1], "0")
                sed.apply()
            }
        }

        return rowView
    }
}
