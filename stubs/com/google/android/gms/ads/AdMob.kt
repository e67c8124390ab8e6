// Stand-in for Google's AdMob SDK (not served here): the members the app calls. With no ad network
// on this machine, every load reports onAdFailedToLoad on the main thread, as the SDK reports a failure.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class LoadAdError(val code: Int, val message: String)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdLoader private constructor(private val listener: AdListener?) {
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(LoadAdError(2, "No ad network")) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: AdListener? = null
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(listener)
    }
}
