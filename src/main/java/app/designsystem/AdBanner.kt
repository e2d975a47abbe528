/*
 * Shows an inline Yandex Mobile Ads banner in Compose that spans the screen width and is 75 dp
 * tall, or an empty spacer of that size in inspection mode. AdBanner hosts the BannerAdView from
 * createBannerAdView in an AndroidView and shares one BooleanRef with the DisposableEffect result
 * from createAdBannerDisposable. The factory starts the load at once, dispose sets the flag, and
 * the load listener reads the flag.
 */
package app.designsystem

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

@Composable
public fun AdBanner(adUnitId: String) {
    // In inspection mode the ad SDK is never started, and the spacer keeps the same 75 dp
    // footprint so the layout looks the same.
    if (LocalInspectionMode.current) {
        Spacer(Modifier.fillMaxWidth().height(75.dp))
        return
    }
    // Set when the banner leaves composition; a banner that finishes loading afterwards is destroyed.
    val destroyed = Ref.BooleanRef()
    AndroidView(
        factory = { context -> createBannerAdView(adUnitId, destroyed, context) },
        modifier = Modifier.fillMaxWidth().height(75.dp),
        // A banner that has already loaded is destroyed as it leaves composition.
        onRelease = { it.destroy() },
    )
    // Keyed on Unit, the effect is set up once when the banner enters composition, and its dispose
    // runs when the banner leaves.
    DisposableEffect(Unit) { createAdBannerDisposable(destroyed, this) }
}

private fun createBannerAdView(
    adUnitId: String,
    destroyed: Ref.BooleanRef,
    context: Context,
): BannerAdView {
    // Converts the screen width from pixels to dp and rounds it, e.g. 1080 px at density 2.75
    // gives 392.7, which rounds to 393.
    val screenWidthDp = (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).roundToInt()
    val adView = BannerAdView(context)
    // The 75 matches the 75.dp height of the AndroidView, so the ad is sized to the space it is
    // given.
    adView.setAdSize(BannerAdSize.inlineSize(context, screenWidthDp, 75))
    adView.setAdUnitId(adUnitId)
    adView.setBannerAdEventListener(
        object : BannerAdEventListener {
            override fun onAdLoaded() {
                // Only a successful load checks the flag, so a view whose composable is gone is
                // destroyed as soon as its ad arrives.
                if (destroyed.element) adView.destroy()
            }

            override fun onAdFailedToLoad(error: AdRequestError) {}

            override fun onAdClicked() {}

            override fun onLeftApplication() {}

            override fun onReturnedToApplication() {}

            override fun onImpression(data: ImpressionData?) {}
        }
    )
    // The request is sent inside the factory, so it can still be running when the composable
    // leaves composition.
    adView.loadAd(AdRequest.Builder().build())
    return adView
}

private fun createAdBannerDisposable(
    destroyed: Ref.BooleanRef,
    scope: DisposableEffectScope,
): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        // Sets the flag, so a load still running now destroys the view when it finishes.
        destroyed.element = true
    }
}
