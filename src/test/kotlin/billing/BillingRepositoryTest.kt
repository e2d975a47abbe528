/*
 * Tests BillingRepository against StoreBillingClient, whose availability and held subscription are
 * set through static calls before connect. Each test connects first, since state, plans and
 * subscription are read at that point. The after hook restores an available store with no
 * subscription and disconnects it.
 */
package billing

import android.app.Activity
import app.model.ProductInfoModel
import app.model.PurchaseResult
import app.model.ServiceState
import app.model.SubscriptionBaseInfoModel
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import store.billing.StoreBillingClient
import store.billing.StoreSubscription

@RunWith(RobolectricTestRunner::class)
class BillingRepositoryTest {
    /**
     * Purchase and restore take an Activity; a Robolectric one is built here but never started.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    private val repository = BillingRepository()

    @After
    fun resetStore() {
        StoreBillingClient.setSubscription(null)
        StoreBillingClient.setAvailable(true)
        StoreBillingClient.disconnect()
    }

    @Test
    fun theStoreIsReadyWithTwoPlansAndNoSubscription() {
        repository.connect()
        assertEquals(ServiceState.Ready, repository.getState())
        assertFalse(repository.isPremium())
        assertEquals(ProductInfoModel("1.99 USD", 7), repository.purchaseProductInfo())
        assertEquals(ProductInfoModel("14.99 USD", 14), repository.restoreProductInfo())
    }

    @Test
    fun anUnreachableStoreFailsAndEveryPurchaseFailsUnpaid() = runBlocking {
        // Set before connect, so connect fails and purchase emits RESULT_UNAVAILABLE without
        // reaching the store.
        StoreBillingClient.setAvailable(false)
        repository.connect()
        assertTrue(repository.getState() is ServiceState.Fail)
        assertFalse(repository.isReady())
        assertEquals(PurchaseResult.Failure(StoreBillingClient.RESULT_UNAVAILABLE), repository.purchase(activity).first())
        assertFalse(repository.hasSubscription())
    }

    @Test
    fun aPurchaseEndsUnpaidAndIsReportedToTheResultsOfEveryPurchase() = runBlocking {
        repository.connect()
        val reported = async { repository.subscriptionResults().first() }
        // yield lets the async collector start waiting on subscriptionResults before restore runs,
        // so it receives the result restore produces.
        yield()

        // With no subscription in the store, restore ends as RESULT_UNPAID, and the same failure
        // reaches subscriptionResults.
        assertEquals(PurchaseResult.Failure(StoreBillingClient.RESULT_UNPAID), repository.restore(activity).first())
        assertEquals(PurchaseResult.Failure(StoreBillingClient.RESULT_UNPAID), reported.await())
        assertFalse(repository.hasPurchased())
        // billingUpdates holds null while nothing has been bought.
        assertNull(repository.billingUpdates().first())
    }

    @Test
    fun aSubscriptionTheStoreHoldsIsReadOnConnect() = runBlocking {
        // A subscription already held is read during connect: premium is on, and both
        // currentSubscription and billingUpdates give its name and 42.
        StoreBillingClient.setSubscription(StoreSubscription(StoreBillingClient.MONTH, "Month", "token", 42L))
        repository.connect()
        assertTrue(repository.isPremium())
        val expected = SubscriptionBaseInfoModel("Month", 42L)
        assertEquals(expected, repository.currentSubscription())
        assertEquals(expected, repository.billingUpdates().first())
    }
}
