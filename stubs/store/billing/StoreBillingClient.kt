// Stand-in for the app store's billing service, which can't be had here. It knows no purchase, so
// every user is unpaid; only a test's own call to setSubscription gives one.
package store.billing

import android.content.Intent

/** A subscription the store holds for this user. */
data class StoreSubscription(
    val productId: String,
    val title: String,
    val token: String,
    val expiryTimeMillis: Long,
)

object StoreBillingClient {
    private var subscription: StoreSubscription? = null
    private var connected = false

    fun connect(): Boolean {
        connected = true
        return true
    }

    fun disconnect() {
        connected = false
    }

    fun isConnected() = connected

    fun querySubscriptions(): List<StoreSubscription> = listOfNotNull(subscription)

    /** The store's answer to an intent that reached the app: none carries a payment here. */
    fun onNewIntent(intent: Intent?) = Unit

    /** For tests only. */
    fun setSubscription(value: StoreSubscription?) {
        subscription = value
    }
}
