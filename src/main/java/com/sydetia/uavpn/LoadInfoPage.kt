/*
 * Can be passed wherever a suspend (CoroutineScope) -> Unit block is expected, such as
 * withContext; info is URL-encoded as UTF-8, so any characters survive in the query string.
 */
package com.sydetia.uavpn

import android.webkit.WebView
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope

class LoadInfoPage(
    private val webView: WebView,
    private val activity: DashboardActivity,
    private val info: String
) : suspend (CoroutineScope) -> Unit {

    // Loads the service's info page for this device
    override suspend fun invoke(scope: CoroutineScope) {
        webView.loadUrl("https://vpn-service.example/repository/vpninfo.php?info=" + URLEncoder.encode(info, "UTF-8"))
    }
}
