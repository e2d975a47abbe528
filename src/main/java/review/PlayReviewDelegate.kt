/*
 * Asks the Play review manager for review info and then launches the review flow, inside the
 * activity's lifecycle scope, so destroying the activity cancels the request.
 */
package review

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The store's in-app review: the review flow is asked for, then shown over the activity. */
class PlayReviewDelegate @Inject constructor() : ReviewDelegate {
    /**
     * An activity that is not a ComponentActivity has no lifecycleScope, so nothing is launched
     * for it.
     */
    override fun onAttachActivity(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        (activity as? ComponentActivity)?.lifecycleScope?.launch {
            // A failed request only means no review prompt this time.
            runCatching { manager.launchReview(activity, manager.requestReview()) }
        }
    }
}
