/*
 * Reports this install to a remote endpoint and acts on the plain-text reply. It builds a query of
 * app version, package, device details and a hashed id, encrypts it, reads the reply with a
 * blocking call, then tests the reply against several independent markers. Those markers either
 * store ad settings in preferences and shared top-level vars, or stop the VPN and show an update,
 * swap or limit dialog on the main thread. Any network or parse error is swallowed.
 */
package com.sydetia.uavpn

import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import com.ironsource.mediationsdk.IronSource
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ValidateVpnUser(
    private val activity: DashboardActivity,
    private val editor: SharedPreferences.Editor,
    private val prefs: SharedPreferences
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        val packageName = activity.applicationContext.packageName

        // Manufacturer - model - Android version - version code name
        val deviceInfo = (Build.MANUFACTURER + " " +
                Build.MODEL + " "+ Build.VERSION.RELEASE + " " +
                Build.VERSION_CODES::class.java.fields[Build.VERSION.SDK_INT].name)

        val userid = IronSource.getAdvertiserId(activity.applicationContext)
        // The query carries the MD5 of the advertiser id, never the id itself.
        var advertising_id = Utils.MD5(userid)

        // Fall back to the stored UUID when the advertiser id is missing or too short
        if ((userid == "") or (userid.length < 36)) {
            // Any id shorter than 36 characters, including an empty one, is replaced by the hash
            // of the stored UUID preference.
            advertising_id =
                Utils.MD5(
                    PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                        .getString("UUID", "")
                        .toString()
                )
        }

        var urlEnd =
            "versioncode=" + activity.applicationContext.getString(R.string.version) + "&packagename=" + packageName + "&mobilename=" + deviceInfo + "&androidid=" + advertising_id + "&note=VPNCHECK"
        urlEnd = Utils.encrypt(urlEnd, "")
        // Plus signs are dropped because the text goes into the URL query without escaping.
        urlEnd = urlEnd.replace("+", "")

        try {

            //VALIDATE VPN USER
            val url =
                URL("https://vpn-service.example/repository/vpnrequestmobile.php?message=$urlEnd")

            // readBytes blocks until the whole body arrives, so this must run off the main thread;
            // only the dialog steps switch to Main.
            val answer = String(url.readBytes())
            // Markers are tested in turn rather than as else-if, so a reply containing both SWAP
            // and LIMIT shows both dialogs, one after the other.
            if (answer == "INVALID") {
                withContext(Dispatchers.Main, ShowInvalidDialog(editor, activity))
            }

            // For example "1•0•1•0•3" stores "1","0","1","0","3" and sets adsratio to 3; fewer
            // than five parts throws before apply, so nothing is saved.
            if (answer.contains('•')) {
                try {
                    val adsWall = answer.split('•')
                    editor.putString("DISABLEADS", adsWall[0])
                    editor.putString("DISABLEGAMADS", adsWall[1])
                    editor.putString("DISABLEGAMNATIVEADS", adsWall[2])
                    editor.putString("DISABLEADMOBNATIVEADS", adsWall[3])
                    editor.putString("ADSRATIO", adsWall[4])
                    editor.apply()

                    disabledads = adsWall[0].toInt()
                    disabledgamads = adsWall[1].toInt()
                    disabledgamnativeads = adsWall[2].toInt()
                    disabledadmobnativeads = adsWall[3].toInt()

                    adsratio = adsWall[4].toInt()
                } catch (e: Exception) {
                }
            }

            // Exact match, unlike the contains checks, so UPDATE followed by extra text is ignored
            // here.
            if (answer == "UPDATE") {
                try {
                    activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                    activity.vpnThread.stopProcess()
                } catch (e: java.lang.Exception) {
                }
                try {
                    Utils.stopVService(activity.applicationContext)
                } catch (e: java.lang.Exception) {
                }
                withContext(Dispatchers.Main, ShowUpdateDialog(activity))
            }

            // For "SWAP|5|com.example.app" the version is "5" and the name "com.example.app"; a
            // reply lacking either part throws to the outer catch before the VPN is stopped.
            if (answer.contains("SWAP")) {
                val packageSwapVersion = answer.split("|")[1]
                val packageSwapName = answer.split("|")[2]

                try {
                    activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                    activity.vpnThread.stopProcess()
                } catch (e: java.lang.Exception) {
                }
                try {
                    Utils.stopVService(activity.applicationContext)
                } catch (e: java.lang.Exception) {
                }
                withContext(
                    Dispatchers.Main,
                    ShowSwapDialog(activity, packageSwapVersion, packageSwapName)
                )
            }

            if (answer.contains("LIMIT")) {
                // The limit dialog and disconnect are skipped entirely when the ZEROADS preference
                // is "1".
                if (prefs.getString("ZEROADS", "").toString() != "1") {
                    try {
                        activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                        activity.vpnThread.stopProcess()
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        Utils.stopVService(activity.applicationContext)
                    } catch (e: java.lang.Exception) {
                    }
                    withContext(Dispatchers.Main, ShowLimitDialog(activity))
                }
            }

        } catch (e: java.lang.Exception) {
        }

    }
}
