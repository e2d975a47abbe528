/*
 * Runs the main screen's rules on Robolectric against a real AppState over the settings
 * preferences: the review countdown and its reset worker, the one-time what's-new message, the
 * free-tier create limits against billing, and the short id text. Each test sets the stored values
 * it relies on before acting.
 */
package app.startup

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import java.util.UUID
import ru.veldabex.telvitro.main.util.ReviewResetWorker
import app.data.AppState
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.PreferenceStorage
import app.data.ProductRepository
import app.data.RemoteConfigRepository
import app.device.DeviceContext
import app.telvitro.model.ComponentModel
import app.telvitro.model.ProductModel
import app.util.DisplayText
import app.whatsnew.WhatsNewRepository
import billing.BillingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.billing.StoreBillingClient
import store.billing.StoreSubscription

/** The rules the main screen's jobs rest on: the review countdown, what's new and the free-tier limits. */
@RunWith(RobolectricTestRunner::class)
class MainRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The reset worker is given no AppState, yet its change is read through this one, so both use
     * the same preferences.
     */
    private val state = AppState(PreferenceStorage(context.getSharedPreferences("settings", Context.MODE_PRIVATE)))

    /**
     * The subscription is set on the StoreBillingClient object, not on an instance, so it is
     * cleared after every test.
     */
    @After
    fun noSubscription() = StoreBillingClient.setSubscription(null)

    @Test
    fun theReviewCountdownGivesTrueOnceAtZeroThenSchedulesItsResetAndStops() {
        val countdown = ReviewCountdown(DeviceContext(context), state)
        state.setLeftToSaveObjectsForRate(2)
        // Starting at 2, the first two calls count down to 0 and return false; the third finds 0,
        // returns true and leaves -1; later calls return false while it stays there.
        assertEquals(listOf(false, false, true, false, false), List(5) { countdown.advanceCountdown() })
        assertEquals(-1, state.leftToSaveObjectsForRate)
        // Reaching zero enqueues exactly one unique work entry named ReviewResetWorker.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("ReviewResetWorker").get().size)
    }

    @Test
    fun theReviewResetWorkerTakesItsFieldsFromTheAppAndStartsTheCountdownAgain() {
        // -1 is the stopped value the countdown leaves behind; the worker must bring it back to 4.
        state.setLeftToSaveObjectsForRate(-1)
        val workManager = WorkManager.getInstance(context) as WorkManagerImpl
        // Parameters are built by hand from the test WorkManager's executors and factory; the
        // progress and foreground callbacks fail the test if the worker ever calls them.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            workManager.configuration.executor, workManager.workTaskExecutor, workManager.configuration.workerFactory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        )
        assertEquals(ListenableWorker.Result.success(), ReviewResetWorker(context, params).doWork())
        assertEquals(4, state.leftToSaveObjectsForRate)
    }

    @Test
    fun whatsNewShowsOnceForAStoredVersionFromOneToEightAndNeverOtherwise() {
        val helper = WhatsNewHelper(WhatsNewRepository(context), state)
        state.setWhatsNewVersion(0)
        // A stored 0 is outside 1 to 8: no message, and the stored version becomes 9.
        assertNull(helper.getMessage())
        assertEquals(9, state.whatsNewVersion)

        state.setWhatsNewVersion(5)
        // 5 lies in 1 to 8, so the first call gives a message; the second gives null, so showing
        // it changes what is stored.
        assertNotNull(helper.getMessage())
        assertNull(helper.getMessage())

        state.setWhatsNewVersion(12)
        // 12 is above the range: no message, and unlike 0 the stored value is left as it is.
        assertNull(helper.getMessage())
        assertEquals(12, state.whatsNewVersion)
    }

    @Test
    fun theFreeTierCreatesBelowTheLimitsOnlyAndASubscriptionAlways() = runBlocking(Dispatchers.IO) {
        val database = DatabaseManager(context)
        val products = ProductRepository(database)
        val components = ComponentRepository(database)
        val limits = RemoteConfigRepository()
        val billing = BillingRepository().apply { connect() }
        val checker = UpdateRequirementChecker(billing, products, components, limits)
        // One product short of the limit a product may still be created (true), while components
        // filled to their limit give false.
        repeat(limits.getProductLimit() - 1) {
            products.saveProduct(ProductModel("P$it", 1.0, "pcs", 0.0, 0.0, "", "", 0, emptyList(), emptyList(), 0))
        }
        repeat(limits.getComponentLimit()) { components.insertComponent(ComponentModel("C$it", 1.0, "kg", 1.0, "", "", 0, 0)) }
        assertEquals(true, checker.checkNeedsUpdate(isProduct = true))
        assertEquals(false, checker.checkNeedsUpdate(isProduct = false))

        // This product reaches the limit, so products now give false too.
        products.saveProduct(ProductModel("Last", 1.0, "pcs", 0.0, 0.0, "", "", 0, emptyList(), emptyList(), 0))
        assertEquals(false, checker.checkNeedsUpdate(isProduct = true))

        // A subscription that never expires; connecting again makes BillingRepository read it,
        // after which both kinds give true whatever the counts.
        StoreBillingClient.setSubscription(StoreSubscription("premium", "Premium", "token", Long.MAX_VALUE))
        billing.connect()
        assertEquals(true, checker.checkNeedsUpdate(isProduct = true))
        assertEquals(true, checker.checkNeedsUpdate(isProduct = false))
    }

    @Test
    fun anIdIsAbbreviatedToEightCharactersAndNoIdToNothing() {
        // Longer ids keep their first eight characters, shorter ones stay whole, and null gives an
        // empty string.
        assertEquals("0123abcd", DisplayText.abbreviate("0123abcdef456789"))
        assertEquals("ab", DisplayText.abbreviate("ab"))
        assertEquals("", DisplayText.abbreviate(null))
    }
}
