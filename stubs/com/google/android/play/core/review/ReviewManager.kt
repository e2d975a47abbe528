/*
 * Managers hold a context only, without Play's review-flow methods.
 */
package com.google.android.play.core.review

import android.content.Context

/*
 * Stand-in for Google Play's in-app review (com.google.android.play:review), which needs Google
 * Play on the device. Only the members the app calls are here; the review flow is written to the
 * device log instead of being shown.
 */

/** Stand-in: a review flow's ticket. */
class ReviewInfo internal constructor()

/** Stand-in: the review service of one context. */
class ReviewManager internal constructor(internal val context: Context)

/** Stand-in: gives the review service. */
object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context): ReviewManager = ReviewManager(context)
}
