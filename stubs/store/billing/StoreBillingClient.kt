// Stand-in for the app store's billing service, which can't be had here. It knows no purchase, so
// every user is unpaid: a purchase it is asked for ends unpaid, and only a test's own call to
// setSubscription gives a subscription. It offers the app's two plans, a month and a year.
package store.billing

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** A subscription the store holds for this user. */
data class StoreSubscription(
    val productId: String,
    val title: String,
    val token: String,
    val expiryTimeMillis: Long,
)

/** A plan the store offers: its price as the store shows it and its free trial days. */
data class StorePlan(
    val productId: String,
    val price: String,
    val freeTrialDays: Int?,
)

object StoreBillingClient {
    const val MONTH = "subscription_month"
    const val YEAR = "subscription_year"

    /** A purchase's answers. */
    const val RESULT_OK = 0
    const val RESULT_UNPAID = 1
    const val RESULT_UNAVAILABLE = 2

    private val plans = listOf(
        StorePlan(MONTH, "1.99 USD", 7),
        StorePlan(YEAR, "14.99 USD", 14),
    )

    private var subscription: StoreSubscription? = null
    private var connected = false
    private var available = true

    fun connect(): Boolean {
        connected = available
        return connected
    }

    fun disconnect() {
        connected = false
    }

    fun isConnected() = connected

    fun querySubscriptions(): List<StoreSubscription> = listOfNotNull(subscription)

    fun queryPlan(productId: String): StorePlan? = plans.firstOrNull { it.productId == productId }

    /** The store's payment for a plan: never paid here, and unavailable while not connected. */
    fun purchase(activity: Activity, productId: String): Int =
        if (connected && queryPlan(productId) != null) RESULT_UNPAID else RESULT_UNAVAILABLE

    /** The store's page for the app's subscriptions. */
    fun manageSubscriptionsIntent(packageName: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("store://subscriptions?package=$packageName"))

    /** The store's answer to an intent that reached the app: none carries a payment here. */
    fun onNewIntent(intent: Intent?) = Unit

    /** For tests only. */
    fun setSubscription(value: StoreSubscription?) {
        subscription = value
    }

    /** For tests only: whether the store can be reached. */
    fun setAvailable(value: Boolean) {
        available = value
    }
}
