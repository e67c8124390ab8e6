/*
 * Shows a store web page in a WebView so the user can open an app's page, then reads the app id
 * from the current URL when the button is pressed. After the user confirms, the id is prepended to
 * a "↓"-separated string kept under MANUALPACKAGES in the default shared preferences. Both the
 * toolbar's up arrow and the back key go through onBackPressed once the WebView has no history
 * left, and that method finishes the activity only after the user agrees.
 */
package com.sydetia.uavpn

import android.content.DialogInterface
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

class SearchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarSearch))
        findViewById<Toolbar>(R.id.toolbarSearch).setTitleTextColor(ContextCompat.getColor(this, R.color.ic_launcher_background))
        supportActionBar?.apply {
            title = "Application Search"
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        val webView = findViewById<WebView>(R.id.webView)
        val btnSearch = findViewById<Button>(R.id.buttonSearch)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                // Open app intent links as plain web pages inside the WebView
                var loadingUrl = url
                if (loadingUrl.contains("intent://")) {
                    loadingUrl = loadingUrl.replace("intent://", "https://")
                }
                view.loadUrl(loadingUrl)
                return false
            }
        }


        // JavaScript and DOM storage are turned on so the loaded page's scripts and web storage
        // can run in the WebView.
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.loadUrl("https://play.google.com/store/apps/")
        btnSearch.setOnClickListener {
            // If the WebView has no URL yet, toString() gives "null", which has no "?id=", so the
            // message dialog is shown instead.
            val currentUrl = webView.url.toString()
            if (currentUrl.contains("?id=")) {
                // Example: ".../details?id=com.example.app&hl=en" splits on "?id=" to
                // "com.example.app&hl=en", then on "&" to "com.example.app". The id is matched
                // only as "?id=", so a URL with id after another parameter ("&id=") is treated as
                // not found.
                val packageName = currentUrl.split("?id=")[1].split("&")[0]
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Would you like to add:\n\n$packageName")
                    .setCancelable(false)
                    .setPositiveButton("→ Add") { dialog, id ->
                        if (packageName.contains("sydetia")) {
                            Toast.makeText(applicationContext, "Cannot add this app!", Toast.LENGTH_SHORT).show()
                        } else {
                            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                            val editor = prefs.edit()
                            // No duplicate check is made, so adding the same id twice stores it
                            // twice.
                            var pkgs = prefs.getString("MANUALPACKAGES", "").toString()
                            // Packages are stored as one string separated by "↓", newest first
                            editor.putString("MANUALPACKAGES", "$packageName↓$pkgs")
                            editor.apply()
                            Toast.makeText(applicationContext, "Added $packageName", Toast.LENGTH_SHORT).show()
                        }

                    }
                    .setNegativeButton("Cancel") { dialog, id ->
                        dialog.cancel()
                    }

                val alert = builder.create()
                alert.setTitle("Confirm")
                // Button colors are set after show(), because the dialog's buttons are only
                // available once it has been shown.
                alert.show()


                alert.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorMaster5))
                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.colorMaster15))
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("The app id could not be found! You need to search for the application first, then select it in the website for the browser to get the link of the application.")
                    .setCancelable(false)
                    .setPositiveButton("Close") { dialog, id ->
                        dialog.cancel()
                    }

                val alert = builder.create()
                alert.setTitle("Message")
                alert.show()


                alert.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorMaster5))
                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.colorMaster15))
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow first walks back through the WebView's page history and only asks to leave
        // once there is no earlier page.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            onBackPressed()
        }
        return true
    }

    /**
     * super is not called, so the back key never closes the activity directly, and finish() runs
     * only from the Agree button.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Do you want to stop searching?")
            .setCancelable(false)
            .setPositiveButton("→ Agree") { _, _ -> finish() }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.cancel()
            }

        val alert = builder.create()
        alert.setTitle("Confirm")
        alert.show()


        alert.window?.setBackgroundDrawableResource(R.drawable.custom_dialog)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorMaster5))
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.colorMaster15))
    }

    override fun onResume() {
        super.onResume()
        // Applies a fade animation whenever the activity resumes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
