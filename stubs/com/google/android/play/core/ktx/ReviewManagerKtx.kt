/*
 * Unlike Play, review requests here answer at once and launching a review only logs.
 */
package com.google.android.play.core.ktx

import android.app.Activity
import android.util.Log
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/*
 * Stand-in for Google Play's in-app review extensions (com.google.android.play:review-ktx), which
 * need Google Play on the device: the request answers at once, and the review flow is written to
 * the device log instead of being shown.
 */

suspend fun ReviewManager.requestReview(): ReviewInfo = ReviewInfo()

suspend fun ReviewManager.launchReview(activity: Activity, reviewInfo: ReviewInfo) {
    Log.i("InAppReview", "review flow launched over ${activity.javaClass.name}")
}
