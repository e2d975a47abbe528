// Stand-in for the Yandex Mobile Ads SDK, an ad service that can't be had here: initialising it
// completes at once.
package com.yandex.mobile.ads.common

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}
