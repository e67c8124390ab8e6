// Stand-in for the ironSource ad SDK (not served here): there is no advertising id on this machine.
package com.ironsource.mediationsdk

import android.content.Context

object IronSource {
    fun getAdvertiserId(context: Context): String = ""
}
