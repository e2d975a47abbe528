package com.yandex.mobile.ads.banner

import android.content.Context
import android.view.View
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

/*
 * Stand-in for the ad service's banner (com.yandex.android:mobileads), which needs its maker's
 * servers. Only the members the app calls are here: the banner is an empty view of the size asked
 * for, and a load is written to the device log and never fills it.
 */

/** Stand-in: a banner's size. */
class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun inlineSize(context: Context, width: Int, maxHeight: Int) = BannerAdSize(width, maxHeight)
    }
}

/** Stand-in: what a banner reports. */
interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(data: ImpressionData?)
}

/** Stand-in: the banner view; it stays empty. */
class BannerAdView(context: Context) : View(context) {
    var adUnitId: String? = null
        private set

    fun setAdSize(size: BannerAdSize) {}

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    /**
     * The listener is dropped, so unlike the SDK, a load never ends in onAdLoaded or
     * onAdFailedToLoad and no event reaches the app.
     */
    fun setBannerAdEventListener(listener: BannerAdEventListener?) {}

    fun loadAd(request: AdRequest) {
        android.util.Log.i("MobileAds", "banner $adUnitId: load asked, no ad service here")
    }

    fun destroy() {}
}
