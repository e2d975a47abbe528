/*
 * Keeps one cached view of the store subscription and republishes it whenever connect runs.
 * connect asks StoreBillingClient for a connection and its subscriptions, stores the state and the
 * first subscription, and pushes the converted subscription into the state flow. purchase and
 * restore run a store purchase and reconnect on success, then send the result to the shared
 * results flow and to the caller's flow. The getters report None and no subscription until connect
 * or initialize has run.
 */
package billing

import android.app.Activity
import app.model.ProductInfoModel
import app.model.PurchaseResult
import app.model.ServiceState
import app.model.SubscriptionBaseInfoModel
import app.model.SubscriptionInfoModel
import app.model.toBaseInfo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import store.billing.StoreBillingClient

/**
 * The user's subscription as the store reports it. Premium features need an active subscription.
 * The month plan is bought through purchase, the year plan through restore.
 */
@Singleton
class BillingRepository @Inject constructor() {
    private val client = StoreBillingClient
    /**
     * None until the first connect; it becomes Fail with a fixed message whenever client.connect
     * returns false.
     */
    private var state: ServiceState = ServiceState.None
    /**
     * Only the first subscription the store lists is kept; null means none, and all three premium
     * checks then read false.
     */
    private var subscription: SubscriptionInfoModel? = null
    private val updates = MutableStateFlow<SubscriptionBaseInfoModel?>(null)
    /**
     * The spare slot lets tryEmit succeed without a waiting collector; with no collector at all,
     * the result is dropped because there is no replay.
     */
    private val results = MutableSharedFlow<PurchaseResult>(extraBufferCapacity = 1)

    fun initialize() = connect()

    fun connect() {
        state = if (client.connect()) ServiceState.Ready else ServiceState.Fail("Billing unavailable")
        subscription = client.querySubscriptions().firstOrNull()
            ?.let { SubscriptionInfoModel(it.title, it.productId, it.token, it.expiryTimeMillis) }
        updates.value = currentSubscription()
    }

    fun getState() = state

    fun isReady() = state == ServiceState.Ready

    fun hasSubscription() = subscription != null

    fun isPremium() = hasSubscription()

    fun hasPurchased() = hasSubscription()

    fun currentSubscription(): SubscriptionBaseInfoModel? = subscription?.toBaseInfo()

    fun purchaseProductInfo(): ProductInfoModel? = productInfo(StoreBillingClient.MONTH)

    fun restoreProductInfo(): ProductInfoModel? = productInfo(StoreBillingClient.YEAR)

    /** The current subscription, then each change of it. */
    fun billingUpdates(): Flow<SubscriptionBaseInfoModel?> = updates.asStateFlow()

    /** The result of every purchase from now on. */
    fun subscriptionResults(): Flow<PurchaseResult> = results.asSharedFlow()

    fun purchase(activity: Activity): Flow<PurchaseResult> = buy(activity, StoreBillingClient.MONTH)

    fun restore(activity: Activity): Flow<PurchaseResult> = buy(activity, StoreBillingClient.YEAR)

    fun onDestroy() = client.disconnect()

    private fun productInfo(productId: String) =
        client.queryPlan(productId)?.let { ProductInfoModel(it.price, it.freeTrialDays) }

    /**
     * A cold flow: nothing reaches the store until it is collected, and each collection starts a
     * new purchase.
     */
    private fun buy(activity: Activity, productId: String) = flow {
        val code = client.purchase(activity, productId)
        val result = if (code == StoreBillingClient.RESULT_OK) {
            // A paid plan: read the subscription the store now holds.
            connect()
            PurchaseResult.Success
        } else {
            PurchaseResult.Failure(code)
        }
        // tryEmit never suspends; if a slow collector leaves the one slot full, this result is
        // lost to results, although the caller still receives it.
        results.tryEmit(result)
        emit(result)
    }
}
