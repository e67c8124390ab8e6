/*
 * Shows the saved connection history from shared preferences as a searchable list, and lets the
 * user reuse one entry or wipe the whole history. onCreate splits the HISTORY string into itemList
 * and binds it to the list view. The search view builds a new adapter from a filtered copy of
 * itemList on every keystroke. Choosing an entry writes its host, port, user and password back to
 * preferences and brings DashboardActivity forward; clearing empties HISTORY and closes the
 * screen.
 */
package com.sydetia.uavpn

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.ListView
import android.widget.SearchView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager

import java.util.Locale

@Suppress("DEPRECATION")
class HistoryActivity : AppCompatActivity() {
    /**
     * One history record per element; it stays empty when no history is saved, so a search then
     * shows nothing.
     */
    private var itemList: MutableList<String> = mutableListOf()

    @SuppressLint("CutPasteId", "CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        val mPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Both dialog actions share this one editor, and each applies its own edits.
        val editor = mPreferences.edit()

        // Setup toolbar
        setSupportActionBar(findViewById(R.id.toolbarHistory))
        findViewById<Toolbar>(R.id.toolbarHistory).setTitleTextColor(ContextCompat.getColor(this, R.color.ic_launcher_background))

        // Enable back button
        supportActionBar?.title = "Connection history"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // An empty or missing HISTORY skips building the list and only shows a toast, so the list
        // view gets no adapter.
        if (mPreferences.getString("HISTORY", "").toString() != "") {
            itemList = mPreferences.getString("HISTORY", "")
                .toString()
                .split("•") as MutableList<String>

            // removeLast drops the last split element, which is empty when the string ends with
            // '•': 'a•b•' splits into [a, b, ''] and leaves [a, b].
            itemList.removeLast()
            val listView: ListView = findViewById(R.id.listView)
            listView.adapter = ListAdapterHistory(this, itemList)
            // The title count is the number of records left after the trailing element is removed.
            supportActionBar?.title = "Connection history (${itemList.size})"
        } else {
            Toast.makeText(applicationContext, "No connection history!", Toast.LENGTH_SHORT).show()
        }

        // Fields inside a record are separated by '↓', and line breaks are stripped first so they
        // don't end up in any field. Field 0 is the server, and Choose reads fields 3 and 4 as
        // user and password.
        findViewById<ListView>(R.id.listView).setOnItemClickListener { parent, _, position, _ ->
            val selectedItem = parent.getItemAtPosition(position).toString()
                .replace("\r", "")
                .replace("\n", "")
                .split("↓")

            val domain = selectedItem[0]

            val context = this
            val builder: android.app.AlertDialog.Builder? = android.app.AlertDialog.Builder(context)
            builder?.setMessage("Do you want to reselect this server or delete all connection history?\n\n$domain")
                ?.setCancelable(false)
                ?.setPositiveButton("→ Choose") { _, _ ->
                    var host = domain
                    // The port defaults to 443 when the server has no ':'; 'host:992' gives host
                    // 'host' and port '992'.
                    var port = "443"
                    if (domain.contains(":")) {
                        val arrayHP = domain.split(":")
                        host = arrayHP[0]
                        port = arrayHP[1]
                    }
                    // DOMAIN stores the upper-case form and HOST the lower-case form, both built
                    // from the same host text.
                    editor.putString("DOMAIN", host.uppercase(Locale.getDefault()))
                    editor.putString("HOST", host.lowercase(Locale.getDefault()))
                    editor.putString("PORT", port)
                    editor.putString("USER", selectedItem[3])
                    editor.putString("PASS", selectedItem[4])
                    editor.apply()
                    val intent = Intent(this, DashboardActivity::class.java)
                    // REORDER_TO_FRONT brings an existing DashboardActivity to the front instead
                    // of stacking a new instance.
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivity(intent)

                }?.setNeutralButton("Clear") { _, _ ->
                    // Create the object of  AlertDialog Builder class
                    val context = this
                    val builder: androidx.appcompat.app.AlertDialog.Builder? = androidx.appcompat.app.AlertDialog.Builder(context)
                    builder?.setMessage("Do you want to clear connection history?")?.setCancelable(false)
                        ?.setPositiveButton("→ Agree") { _, _ ->
                            editor.putString("HISTORY", "")
                            editor.apply()
                            // The screen closes after clearing, because neither itemList nor the
                            // adapter is emptied here.
                            this.finish()

                        }?.setNegativeButton("Cancel") { dialog, _ ->
                            dialog.cancel()
                        }

                    // Create the Alert dialog
                    val alertDialog = builder?.create()
                    // Show the Alert Dialog box
                    alertDialog?.setTitle("Confirm")
                    // Button colors are set after show(), because getButton returns the buttons
                    // only once the dialog has been shown.
                    alertDialog?.show()
                    alertDialog?.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
                    // The BUTTON_* constants come from DialogInterface, so they work with this
                    // androidx dialog as well as the platform dialog below.
                    alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(context!!, R.color.colorAccent))
                    alertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(context!!, R.color.colorMaster5))
                    alertDialog?.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(ContextCompat.getColor(context!!, R.color.colorMaster15))
                }?.setNegativeButton("Cancel") { dialog, _ ->
                    dialog.cancel()
                }

            val alertDialog = builder?.create()
            alertDialog?.setTitle("Confirm")
            alertDialog?.show()
            alertDialog?.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)

            alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(context!!, R.color.colorAccent))
            alertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(ContextCompat.getColor(context!!, R.color.colorMaster5))
            alertDialog?.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(ContextCompat.getColor(context!!, R.color.colorMaster15))
        }
    }

    // Search
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        val item = menu.findItem(R.id.action_search)
        val searchView = item.actionView as SearchView
        // MAX_VALUE lets the expanded search field fill the whole toolbar width.
        searchView.maxWidth = Integer.MAX_VALUE
        searchView.queryHint = HtmlCompat.fromHtml("<font color=#C0C0C0>Type search here...</font>", 0)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit to the default SearchView handling, since
                // filtering already runs as the text changes.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // This is a case-insensitive substring match over the whole raw record, so text in
                // any field can match. Empty text matches every record and restores the full list.
                val filteredList = itemList.filter { s -> s.lowercase().contains(newText.toString().lowercase()) }
                val listNew = ListAdapterHistory(this@HistoryActivity, filteredList)
                val listView: ListView = findViewById(R.id.listView)
                listView.adapter = null
                listView.adapter = listNew
                return true
            }
        })
        return true
    }

    // Back button
    override fun onSupportNavigateUp(): Boolean {
        // Both Up navigation and Back only finish this activity, which returns to whatever is
        // beneath it in the stack.
        onBackPressed()
        return true
    }

    // Back button
    override fun onBackPressed() {
        this.finish()
    }

    // Animation
    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // Replaces the transition with a fade each time the screen resumes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
