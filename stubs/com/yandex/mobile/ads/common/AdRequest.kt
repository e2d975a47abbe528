package com.yandex.mobile.ads.common

/*
 * Stand-ins for the ad service's request types (com.yandex.android:mobileads); only the members the
 * app calls are here.
 */

/** Stand-in: an ad request. */
class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** Stand-in: why an ad did not load. */
class AdRequestError(val code: Int, val description: String)

/** Stand-in: what an impression reports. */
class ImpressionData(val rawData: String)
