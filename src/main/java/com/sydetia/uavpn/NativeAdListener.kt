/*
 * Ad callback that hides the native ad container when loading fails, then resets the activity's
 * nativeads counter to 0.
 */
package com.sydetia.uavpn

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class NativeAdListener internal constructor(
    private val nativeAdContainer: RelativeLayout,
    private val activity: ServersActivity
) : AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        nativeAdContainer.visibility = View.GONE
        // The reset runs on the main thread 60000 ms (one minute) later.
        Handler(Looper.getMainLooper()).postDelayed({
            activity.nativeads = 0
        }, 60000)
    }
}
