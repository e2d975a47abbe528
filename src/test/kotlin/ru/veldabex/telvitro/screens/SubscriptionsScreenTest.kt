package ru.veldabex.telvitro.screens

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.route.MainRoute
import app.route.SubscriptionsRoute
import java.text.DateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.veldabex.telvitro.R
import store.billing.StoreBillingClient
import store.billing.StoreSubscription

@RunWith(RobolectricTestRunner::class)
class SubscriptionsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)

    private val month = running.text(R.string.price_format_month, "1.99 USD")
    private val year = running.text(R.string.price_format_year, "14.99 USD")
    private val expiry = 1_900_000_000_000L
    private val subscription = StoreSubscription(StoreBillingClient.YEAR, "TelviTro for a year", "token", expiry)

    @After
    fun resetStore() {
        // The store state is set on StoreBillingClient rather than on an instance, so without this
        // reset one test's subscription or outage would carry into the next test.
        StoreBillingClient.setSubscription(null)
        StoreBillingClient.setAvailable(true)
    }

    private fun openSubscriptions() {
        running.start().open(SubscriptionsRoute.INSTANCE)
        compose.waitUntil(10_000) {
            running.count(month) > 0 || running.count(subscription.title) > 0 ||
                running.count(running.text(R.string.billing_migrate)) > 0
        }
        // The loader, which takes the taps while it shows, is gone once the store has answered.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun unpaidUserSeesTheInfoThePlansWithPricesAndTrialsAndRestore() {
        openSubscriptions()
        listOf(
            running.text(R.string.no_subscriptions),
            running.text(R.string.subscription_title),
            running.text(R.string.purchase_title),
            month,
            "7 free trial days",
            year,
            "14 free trial days",
            running.text(R.string.restore_purchase),
        ).forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun buyingStartsAPurchaseAndTheStoresUnpaidAnswerShows() {
        openSubscriptions()
        compose.onNodeWithText(month).performScrollTo().performClick()

        running.waitForText(running.text(R.string.purchase_error, StoreBillingClient.RESULT_UNPAID))
        compose.onNodeWithText(running.text(R.string.no_subscriptions)).assertExists()
    }

    @Test
    fun aSubscriptionTheStoreHoldsShowsItsPlanExpiryAndManage() {
        StoreBillingClient.setSubscription(subscription)
        openSubscriptions()

        compose.onNodeWithText(subscription.title).assertExists()
        // The screen must format the expiry with the same default date-time format for this text
        // to match.
        val date = DateFormat.getDateTimeInstance().format(Date(expiry))
        compose.onNodeWithText(running.text(R.string.expires_on, date)).assertExists()
        compose.onNodeWithText(running.text(R.string.manage_subscriptions)).assertExists()
    }

    @Test
    fun restoreReadsTheStoresSubscriptionAgain() {
        openSubscriptions()
        // The subscription is set after opening, so the first load found nothing and only the
        // restore can bring it in.
        StoreBillingClient.setSubscription(subscription)
        compose.onNodeWithText(running.text(R.string.restore_purchase)).performScrollTo().performClick()

        running.waitForText(subscription.title)
        compose.onNodeWithText(running.text(R.string.manage_subscriptions)).assertExists()
    }

    @Test
    fun aBillingErrorShowsItsMessageAndReloadTriesAgain() {
        StoreBillingClient.setAvailable(false)
        openSubscriptions()
        compose.onNodeWithText(running.text(android.R.string.cancel)).performClick()
        running.waitForText("Billing unavailable")

        StoreBillingClient.setAvailable(true)
        // The store is available again, so the reload icon under the error message brings the
        // plans in.
        running.clickIconBelow("Billing unavailable")
        running.waitForText(month)
    }

    @Test
    fun backLeavesTheSubscriptions() {
        openSubscriptions()
        running.clickBackArrow()
        assertTrue(running.isCurrent(MainRoute::class))
    }
}
