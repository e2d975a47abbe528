package billing

import app.model.ServiceState
import app.model.SubscriptionBaseInfoModel
import app.model.SubscriptionInfoModel
import app.model.toBaseInfo
import javax.inject.Inject
import javax.inject.Singleton
import store.billing.StoreBillingClient

/**
 * The user's subscription as the store reports it. Premium features need an active subscription.
 */
@Singleton
class BillingRepository @Inject constructor() {
    private val client = StoreBillingClient
    private var state: ServiceState = ServiceState.None
    private var subscription: SubscriptionInfoModel? = null

    fun initialize() = connect()

    fun connect() {
        state = if (client.connect()) ServiceState.Ready else ServiceState.Fail("Billing unavailable")
        subscription = client.querySubscriptions().firstOrNull()
            ?.let { SubscriptionInfoModel(it.title, it.productId, it.token, it.expiryTimeMillis) }
    }

    fun getState() = state

    fun isReady() = state == ServiceState.Ready

    fun hasSubscription() = subscription != null

    fun isPremium() = hasSubscription()

    fun hasPurchased() = hasSubscription()

    fun currentSubscription(): SubscriptionBaseInfoModel? = subscription?.toBaseInfo()

    fun onDestroy() = client.disconnect()
}
