/*
 * Shows the device's installed applications as a sorted, searchable list and manages a user-kept
 * list of extra package names stored in the default shared preferences. Each row is a string of
 * the form label•package•status, where status is OK or RESET and custom entries use the fixed
 * label "(*) Custom Package"; these strings are handed to ListAdapterApplications. onCreate and
 * list(1) show user-installed apps plus updated system apps, list(0) shows every installed app,
 * and the reset menu clears the APPS and MANUAL keys and marks every row RESET. The custom names
 * live in the MANUALPACKAGES key joined by ↓, and a chain of alert dialogs starting at manual()
 * reads and rewrites them, then reloads through list(1) or reopens manual().
 */
package com.sydetia.uavpn

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.preference.PreferenceManager

class ApplicationsActivity : AppCompatActivity() {

    /**
     * Rows currently backing the list view and the only source the search box filters; onCreate
     * and list() clear or fill it, while the reset dialog shows a separate list and leaves this
     * one untouched.
     */
    private val itemList = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_applications)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarApps))
        findViewById<Toolbar>(R.id.toolbarApps).setTitleTextColor(ContextCompat.getColor(this, R.color.ic_launcher_background))

        supportActionBar?.title = "Application filter"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val sharedPreferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        val list : ListView = findViewById(R.id.listView)

        // Parses MANUALPACKAGES by stripping carriage returns, newlines, brackets and spaces, then
        // splitting on ↓; for example "b↓a↓" splits into "b", "a" and "", and the empty last token
        // is dropped by the check below.
        sharedPreferences.getString("MANUALPACKAGES", "").toString().replace("\r", "").replace("\n", "").replace("[", "").replace("]", "").replace(" ", "").split("↓").forEach {
            if (it != "") {
                itemList.add("(*) Custom Package•" + it + "•OK")
            }
        }

        // Flag 0 requests no extra metadata; only the flags, label and package name of each entry
        // are used.
        val installedApplications = packageManager.getInstalledApplications(0)

        for (i in installedApplications.indices) {

            val applicationInfo = installedApplications[i]

            // Keeps apps without FLAG_SYSTEM, i.e. ones the user installed.
            if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                val packageLabel = applicationInfo.loadLabel(packageManager).toString()
                val packageName  = applicationInfo.packageName
                itemList.add( packageLabel + "•" + packageName + "•OK")
            }

            // Also keeps system apps that received an update, so preinstalled but updated apps
            // still appear in the filter.
            if ((applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                val packageLabel = applicationInfo.loadLabel(packageManager).toString()
                val packageName  = applicationInfo.packageName
                itemList.add( packageLabel + "•" + packageName + "•OK")
            }
        }

        // Natural String order compares UTF-16 code units, so custom rows starting with "(" (code
        // 0x28) sort before labels starting with digits or letters, and uppercase labels come
        // before lowercase ones.
        itemList.sort()

        val listAdapter = ListAdapterApplications(this, itemList)
        list.adapter = listAdapter

        // The count includes the custom rows as well as the installed apps.
        supportActionBar?.title = "Application filter (" + itemList.size + ")"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.applications, menu)
        menuInflater.inflate(R.menu.search, menu)

        // The search view comes from the search menu resource inflated just above, so both
        // inflations must happen before this lookup.
        val searchManager = menu.findItem(R.id.action_search).actionView as SearchView
        searchManager.maxWidth = Integer.MAX_VALUE
        // The hint is given as HTML so it renders in grey.
        searchManager.queryHint = HtmlCompat.fromHtml("<font color = #AAAAAA>Type search here...</font>", 0);
        searchManager.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returning false leaves submit handling to the default behaviour; filtering happens
            // on every keystroke instead.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Case-insensitive substring match on the whole row string, so a query can hit the
                // label, the package name or the status; for example "ok" matches every row ending
                // in •OK. A null query becomes "null" through toString.
                val searchList = itemList.filter { it.lowercase().contains(newText.toString().lowercase()) }
                val listAdapter = ListAdapterApplications(this@ApplicationsActivity, searchList)
                val list : ListView = findViewById(R.id.listView)
                // The adapter is set to null first and then replaced with one built on the
                // filtered copy; itemList itself is not modified, so clearing the query shows the
                // full list again.
                list.adapter = null
                list.adapter = listAdapter
                return true
            }
        })

        return true
    }

    /**
     * The two list actions differ only in which installed apps are shown; the manual action opens
     * the custom package dialog and the reset action asks for confirmation first.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {

        R.id.action_listall -> {
            list(0)
            true
        }

        R.id.action_liststd -> {
            list(1)
            true
        }

        R.id.action_manual -> {
            manual()
            true
        }

        R.id.action_reset -> {

            val ctx : Context                 = this
            val alertDialogBuilder : AlertDialog.Builder = AlertDialog.Builder(ctx)

            // Not cancelable, so the dialog closes only through Agree or Cancel.
            alertDialogBuilder.setMessage("Do you want to reset all apps?").setCancelable(false).setPositiveButton("→ Agree") {
                dialog, _ ->

                val sharedPreferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val sharedPreferencesEditor : SharedPreferences.Editor  = sharedPreferences.edit()
                // Empties the APPS and MANUAL keys; apply() updates the in-memory preferences at
                // once and writes to disk in the background.
                sharedPreferencesEditor.putString("APPS", "")
                sharedPreferencesEditor.putString("MANUAL", "")
                sharedPreferencesEditor.apply()

                val itemListReset = mutableListOf<String>()

                // Custom packages are listed again but marked RESET instead of OK.
                sharedPreferences.getString("MANUALPACKAGES", "").toString().replace("\r", "").replace("\n", "").replace("[", "").replace("]", "").replace(" ", "").split("↓").forEach {
                    if (it != "") {
                        itemListReset.add("(*) Custom Package•" + it + "•RESET")
                    }
                }

                val list : ListView = findViewById(R.id.listView)

                // Unlike onCreate, no system-flag test is done here, so every installed app is
                // shown, each marked RESET.
                val installedApplications = packageManager.getInstalledApplications(0)
                for (i in installedApplications.indices) {
                    val applicationInfo = installedApplications[i]
                    val packageLabel    = applicationInfo.loadLabel(packageManager).toString()
                    val packageName     = applicationInfo.packageName
                    itemListReset.add( packageLabel + "•" + packageName + "•RESET")
                }

                itemListReset.sort()

                // This adapter gets itemListReset while itemList keeps its old OK rows, so a later
                // search or list() call shows OK rows again.
                val listAdapter = ListAdapterApplications(this, itemListReset)
                list.adapter = listAdapter

                // Title drops the item count after a reset.
                supportActionBar?.title = "Application filter"

            }.setNegativeButton("Cancel") {
                dialog, _ -> dialog.cancel()
            }

            val alert = alertDialogBuilder.create()
            alert.setTitle("Confirm")
            alert.show()
            // Styling is applied after show() because the dialog window and its buttons exist only
            // once the dialog is shown; the same pattern repeats for every dialog in this class.
            val window = alert.window
            window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
            val buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonPositive.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorAccent) )
            val buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNegative.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorMaster5) )
            val buttonNeutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL)
            buttonNeutral.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorMaster15) )

            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Opens the "Custom" dialog listing the stored custom packages in a spinner, with Add,
     * Delete/Cancel and Wipe all buttons; the editor and preferences created here are passed to
     * every nested dialog.
     */
    private fun manual() {

        val sharedPreferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val sharedPreferencesEditor : SharedPreferences.Editor  = sharedPreferences.edit()
        // Same normalisation as onCreate, but empty tokens are filtered out before counting, so
        // "b↓a↓" gives a size of 2.
        val packagesTokens = sharedPreferences.getString("MANUALPACKAGES", "").toString().replace("\r", "").replace("\n", "").replace("[", "").replace("]", "").replace(" ", "").split("↓").filter { it != "" }
        val packagesTokensSize = packagesTokens.size

        val ctx : Context = this

        // The spinner is built in code with an underlined AppCompat style and 48 pixel side
        // padding so it can be placed inside the dialog via setView.
        val spinner : Spinner = Spinner(ctx, null, 0, R.style.Widget_AppCompat_Spinner_Underlined, Spinner.MODE_DROPDOWN)
        spinner.setPadding(48,0,48,0)
        spinner.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        val arrayAdapter = ArrayAdapter(ctx, R.layout.support_simple_spinner_dropdown_item, packagesTokens)
        spinner.adapter = arrayAdapter
        val alertDialogBuilder : AlertDialog.Builder = AlertDialog.Builder(ctx)

        // The message includes the number of stored packages; Add leads to showAddDialog, which
        // ends by reopening this dialog or refreshing the list.
        alertDialogBuilder.setMessage("Since Android 11+, Google has limited access to installed apps on the device. So if the applications you need is not in the list, please add manually. List of packages (" + packagesTokensSize + "): ").setView(spinner).setCancelable(false).setPositiveButton("→ Add") {
            _, _ ->
            showAddDialog(this, sharedPreferences, sharedPreferencesEditor)

        }.setNegativeButton("Delete/Cancel") {
            // Deletion works on whatever item the spinner has selected when the button is pressed.
            dialog, _ ->
            onDeleteClicked(spinner, this, sharedPreferences, sharedPreferencesEditor, dialog)
        }.setNeutralButton("Wipe all") {
            // Wipe all asks for a second confirmation before clearing the whole key.
            dialog, _ ->

            val ctxLocal : Context = this

            val alertDialogBuilderLocal : AlertDialog.Builder = AlertDialog.Builder(ctxLocal)

            alertDialogBuilderLocal.setMessage("Do you want to delete them all?").setCancelable(false).setPositiveButton("→ Agree") {
                dialogL,_ ->

                sharedPreferencesEditor.putString("MANUALPACKAGES", "")
                // Empties MANUALPACKAGES, and list(1) then rebuilds the rows without any custom
                // entries.
                sharedPreferencesEditor.apply()
                list(1)

            }.setNegativeButton("Cancel") {
                dialogL, _ -> dialogL.cancel()
            }

            val alertL = alertDialogBuilderLocal.create()
            alertL.setTitle("Confirm")
            alertL.show()
            val windowL = alertL.window
            windowL?.setBackgroundDrawableResource(R.drawable.custom_dialog)
            val buttonPositiveL = alertL.getButton(DialogInterface.BUTTON_POSITIVE)
            buttonPositiveL.setTextColor( ContextCompat.getColor(ctxLocal, R.color.colorAccent) )
            val buttonNegativeL = alertL.getButton(DialogInterface.BUTTON_NEGATIVE)
            buttonNegativeL.setTextColor( ContextCompat.getColor(ctxLocal, R.color.colorMaster5) )
            val buttonNeutralL = alertL.getButton(DialogInterface.BUTTON_NEUTRAL)
            buttonNeutralL.setTextColor( ContextCompat.getColor(ctxLocal, R.color.colorMaster15) )

        }

        // The dialog is shown from this method, so every caller that reopens manual() gets a fresh
        // dialog with the current package list.
        val alert = alertDialogBuilder.create()
        alert.setTitle("Custom")
        alert.show()
        val window = alert.window
        window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
        val buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE)
        buttonPositive.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorAccent) )
        val buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
        buttonNegative.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorMaster5) )
        val buttonNeutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL)
        buttonNeutral.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorMaster15) )
    }

    /**
     * Asks for one package name in a text field; Finish hands the text to onAddPackageConfirmed,
     * Cancel just closes, and Search opens SearchActivity.
     */
    private fun showAddDialog(
        activity: ApplicationsActivity,
        sharedPreferences: SharedPreferences,
        editor: SharedPreferences.Editor
    ) {
        val ctxLocal: Context = activity

        val editText = EditText(ctxLocal).apply {
            setRawInputType(InputType.TYPE_CLASS_TEXT)
        }

        // The EditText gets 48 pixel side spacing through setView; the buttons are coloured after
        // show() below.
        val dialog = AlertDialog.Builder(ctxLocal)
            .setTitle("Add custom package")
            .setMessage(
                "Enter the package name of the application, for example " +
                        "com.google.android.youtube, com.android.chrome, org.mozilla.firefox,..."
            )
            .setView(editText, 48, 0, 48, 0)
            .setPositiveButton("→ Finish") { _, _ ->
                onAddPackageConfirmed(editText, activity, sharedPreferences, editor)
            }
            .setNegativeButton("Cancel", null)
            .setNeutralButton("Search") { _, _ ->
                activity.startActivity(Intent(activity, SearchActivity::class.java))
                // Reopens the custom dialog right after starting SearchActivity, so it is
                // available again on return.
                activity.manual()
            }
            .create()

        dialog.show()

        val window = dialog.window
        window?.setBackgroundDrawableResource(R.drawable.custom_dialog)

        val buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        buttonPositive.setTextColor( ContextCompat.getColor(activity, R.color.colorAccent) )
        val buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        buttonNegative.setTextColor( ContextCompat.getColor(activity, R.color.colorMaster5) )
        val buttonNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        buttonNeutral.setTextColor( ContextCompat.getColor(activity, R.color.colorMaster15) )
    }

    /**
     * Validates the typed name and, if accepted, stores it at the front of MANUALPACKAGES and
     * reopens manual() so the spinner and count reflect the new entry.
     */
    private fun onAddPackageConfirmed(
        editText: EditText,
        activity: ApplicationsActivity,
        sharedPreferences: SharedPreferences,
        editor: SharedPreferences.Editor
    ) {
        val input = editText.text.toString()

        if (input != "") {
            // Any input containing this substring is refused with a toast and nothing is stored or
            // reopened.
            if (input.contains("sydetia")) {
                Toast.makeText(
                    activity.applicationContext,
                    "Cannot add this app!",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // Reads the raw stored string, not the normalised token list.
            val existing = sharedPreferences.getString("MANUALPACKAGES", "")
            // New names are prepended with a trailing ↓, for example adding "b" to "a↓" gives
            // "b↓a↓"; this trailing separator is what deletePackageEntry relies on.
            val newValue = "$input↓$existing"

            editor.putString("MANUALPACKAGES", newValue)
            editor.apply()
            activity.manual()
        } else {
            // Nếu text rỗng thì list(1) để refresh
            activity.list(1)
        }
    }

    /**
     * Asks for confirmation before removing the spinner's selected package; Close refreshes the
     * list through list(1), while Delete removes the entry without refreshing.
     */
    private fun onDeleteClicked(
        spinner: Spinner,
        activity: ApplicationsActivity,
        sharedPreferences: SharedPreferences,
        editor: SharedPreferences.Editor,
        dialog: DialogInterface
    ) {
        // Any exception while reading the selection or building and styling the dialog is caught
        // and ignored, so the user just sees no confirmation dialog.
        try {
            // selectedItem is nullable, and Kotlin's toString on null yields the text "null"
            // rather than an empty string.
            val selectedValue = spinner.selectedItem.toString()

            // An empty selection simply closes the custom dialog without asking anything.
            if (selectedValue == "") {
                dialog.cancel()
                return
            }

            val alertDialogBuilderInside = AlertDialog.Builder(activity)
            alertDialogBuilderInside
                .setMessage("Do you want to delete:\n\n\"$selectedValue\"?")
                .setCancelable(false)
                .setPositiveButton("Close") { dialogL, _ ->
                    dialogL.cancel()
                    // Reloads the user and updated system apps so the list reflects the current
                    // custom entries.
                    activity.list(1)
                }
                .setNeutralButton("→ Delete") { dialogL, _ ->
                    deletePackageEntry(sharedPreferences, selectedValue, editor)
                }

            // No negative button is set on this dialog, so only the positive and neutral buttons
            // carry actions.
            val alertLL = alertDialogBuilderInside.create()
            alertLL.setTitle("Confirm")
            alertLL.show()
            val windowLL = alertLL.window
            windowLL?.setBackgroundDrawableResource(R.drawable.custom_dialog)
            val buttonPositiveLL = alertLL.getButton(AlertDialog.BUTTON_POSITIVE)
            buttonPositiveLL.setTextColor( ContextCompat.getColor(activity, R.color.colorAccent) )
            val buttonNegativeLL = alertLL.getButton(AlertDialog.BUTTON_NEGATIVE)
            buttonNegativeLL.setTextColor( ContextCompat.getColor(activity, R.color.colorMaster5) )
            val buttonNeutralLL = alertLL.getButton(AlertDialog.BUTTON_NEUTRAL)
            buttonNeutralLL.setTextColor( ContextCompat.getColor(activity, R.color.colorMaster15) )

        } catch (ex: Exception) {
            // bỏ qua lỗi
        }
    }

    /**
     * Removes an entry by deleting the text "name↓" from the raw stored string; with "b↓a↓" and
     * "a" selected the result is "b↓".
     */
    private fun deletePackageEntry(
        sharedPreferences: SharedPreferences,
        selectedValue: String,
        editor: SharedPreferences.Editor
    ) {
        val old = sharedPreferences.getString("MANUALPACKAGES", "")
        // toString turns a missing value into "null", which then contains no match and is written
        // back unchanged.
        val replaced = old.toString().replace(selectedValue + "↓", "")
        editor.putString("MANUALPACKAGES", replaced)
        editor.apply()
    }

    /**
     * Rebuilds itemList from scratch and rebinds the adapter; 0 lists every installed app, 1 lists
     * user-installed and updated system apps as onCreate does, and any other value changes
     * nothing.
     */
    private fun list(value : Int) {

        val sharedPreferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Custom rows are added first but the sort below decides their final position.
        if (value == 0) {

            itemList.clear()

            sharedPreferences.getString("MANUALPACKAGES", "").toString().replace("\r", "").replace("\n", "").replace("[", "").replace("]", "").replace(" ", "").split("↓").forEach {
                if (it != "") {
                    itemList.add("(*) Custom Package•" + it + "•OK")
                }
            }

            val list : ListView = findViewById(R.id.listView)

            // No flag filtering in this branch, so system apps appear too.
            val installedApplications = packageManager.getInstalledApplications(0)

            for (i in installedApplications.indices) {
                val applicationInfo = installedApplications[i]
                val packageLabel    = applicationInfo.loadLabel(packageManager).toString()
                val packageName     = applicationInfo.packageName
                itemList.add( packageLabel + "•" + packageName + "•OK")
            }

            itemList.sort()

            val listAdapter = ListAdapterApplications(this, itemList)
            list.adapter = listAdapter

            supportActionBar?.title = "Application filter (" + itemList.size + ")"
        }

        // Same selection as onCreate: non-system apps plus updated system apps.
        if (value == 1) {

            itemList.clear()

            sharedPreferences.getString("MANUALPACKAGES", "").toString().replace("\r", "").replace("\n", "").replace("[", "").replace("]", "").replace(" ", "").split("↓").forEach {
                if (it != "") {
                    itemList.add("(*) Custom Package•" + it + "•OK")
                }
            }

            val list : ListView = findViewById(R.id.listView)

            val installedApplications = packageManager.getInstalledApplications(0)

            for (i in installedApplications.indices) {

                val applicationInfo = installedApplications[i]

                if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    val packageLabel = applicationInfo.loadLabel(packageManager).toString()
                    val packageName  = applicationInfo.packageName
                    itemList.add( packageLabel + "•" + packageName + "•OK")
                }

                if ((applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    val packageLabel = applicationInfo.loadLabel(packageManager).toString()
                    val packageName  = applicationInfo.packageName
                    itemList.add( packageLabel + "•" + packageName + "•OK")
                }
            }

            itemList.sort()

            val listAdapter = ListAdapterApplications(this, itemList)
            list.adapter = listAdapter

            // The count is shown again, unlike after a reset.
            supportActionBar?.title = "Application filter (" + itemList.size + ")"
        }
    }

    /**
     * Toolbar up navigation goes through onBackPressed, which finishes this activity.
     */
    override fun onSupportNavigateUp() : Boolean {
        onBackPressed()
        return true
    }

    /**
     * super is not called, so back always closes the activity directly through finish().
     */
    override fun onBackPressed() {
       finish()
    }

    /**
     * Runs on every resume, so the notice below can appear each time the activity comes back to
     * the front until it is dismissed permanently.
     */
    override fun onResume() {
        super.onResume()

        // Fade animation for the transition into this activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        val sharedPreferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val sharedPreferencesEditor : SharedPreferences.Editor  = sharedPreferences.edit()

        // The notice is only shown on Android 11 (API 30) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // Any non-empty stored value suppresses the notice; only the "Do not show again"
            // button writes one.
            if (sharedPreferences.getString("DONOTSHOWAGAIN", "").toString() == "") {

                val ctx : Context                 = this
                val alertDialogBuilder : AlertDialog.Builder = AlertDialog.Builder(ctx)

                alertDialogBuilder.setMessage("Since Android 11+, Google has limited access to installed apps on the device. So if the applications you need is not in the list, use the feature to manually add the package name (the menu in the upper right corner).").setCancelable(false).setPositiveButton("Close") {
                    dialog, _ -> dialog.cancel()
                }.setNegativeButton("Do not show again") {
                        _, _ ->
                    sharedPreferencesEditor.putString("DONOTSHOWAGAIN", "1")
                    // apply() persists the flag asynchronously; Close leaves the key empty, so the
                    // notice returns on the next resume.
                    sharedPreferencesEditor.apply()
                }

                val alert = alertDialogBuilder.create()
                alert.setTitle("Information")
                alert.show()
                val window = alert.window
                window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
                val buttonPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE)
                buttonPositive.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorAccent) )
                val buttonNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE)
                buttonNegative.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorMaster5) )
                val buttonNeutral = alert.getButton(DialogInterface.BUTTON_NEUTRAL)
                buttonNeutral.setTextColor( ContextCompat.getColor(this@ApplicationsActivity, R.color.colorMaster15) )
            }
        }
    }
}
