/*
 * A single-method interface; AppModule binds it to PlayReviewDelegate.
 */
package review

import android.app.Activity

/** Asks the user for a review of the app, over the given activity. */
interface ReviewDelegate {
    fun onAttachActivity(activity: Activity)
}
