package app.ads

/** The ad units of the banners. */
object AdUnits {
    /** The banner under the main screen's bottom bar. */
    const val Main = "demo-banner-yandex"

    /** The banner under the product editor. */
    const val productDetailBanner = "demo-banner-yandex"

    /** The banner under the component editor. */
    const val componentDetail = "demo-banner-yandex"
}
