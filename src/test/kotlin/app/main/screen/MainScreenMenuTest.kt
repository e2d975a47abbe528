/*
 * Drives the main screen's drawer and launch-time behaviour through MainScreenRun. It covers each
 * drawer item's navigation, the feedback dialog and mail chooser, the what's-new dialog, the
 * review countdown, the double Back to exit, and the banner that a subscription hides. Navigation
 * is checked by reading the current back stack route, which works because MainScreenRun registers
 * empty screens for those routes.
 */
package app.main.screen

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.data.AppState
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import ru.veldabex.telvitro.R
import store.billing.StoreBillingClient
import store.billing.StoreSubscription

@RunWith(RobolectricTestRunner::class)
class MainScreenMenuTest {
    /**
     * An empty rule starts no activity. MainScreenRun launches MainActivity itself, and the rule
     * only finds nodes and waits on them.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val run = MainScreenRun(compose)

    /**
     * The subscription is set on StoreBillingClient itself and would carry into the next test, so
     * it is cleared before the app closes.
     */
    @After
    fun close() {
        StoreBillingClient.setSubscription(null)
        run.close()
    }


    /**
     * Type-safe routes carry their class name in the route string, so callers test it with "in"
     * rather than with equality.
     */
    private fun route() = run.navController().currentBackStackEntry!!.destination.route.orEmpty()

    /**
     * The first button in the sorted list is the top-left one, which opens the drawer. Waiting for
     * idle lets the drawer lay out its items before the title is looked up.
     */
    private fun openDrawerItem(title: String) {
        run.click(run.buttons()[0])
        compose.waitForIdle()
        compose.onNodeWithText(title).performClick()
    }

    /**
     * Walks the view tree depth first and collects every banner view at any depth.
     */
    private fun banners(view: View): List<BannerAdView> = when (view) {
        is BannerAdView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { banners(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        run.launch()
        mapOf(
            R.string.menu_units to "UnitsRoute", R.string.menu_backup to "BackupRoute",
            R.string.menu_subscription to "SubscriptionsRoute", R.string.menu_settings to "SettingsRoute",
            R.string.faq to "FaqRoute", R.string.menu_about to "AboutRoute",
        ).forEach { (title, route) ->
            openDrawerItem(run.text(title))
            // Each item must reach its route within 15 seconds. Popping back and then waiting for
            // the products tab title returns to the main screen before the next item is tried.
            compose.waitUntil(15_000) { route in route() }
            compose.runOnUiThread { run.navController().popBackStack() }
            run.waitFor(run.text(R.string.main_products))
        }
    }

    @Test
    fun feedbackAsksFirstThenOpensAMailChooserWithTheAppVersionDeviceAndId() {
        run.launch()
        openDrawerItem(run.text(R.string.menu_feedback))
        run.waitFor(run.text(R.string.feedback_warning))
        compose.onNodeWithText(run.text(R.string.ok)).performClick()
        // Until a chooser activity is registered below, starting the chooser finds nothing, and
        // the app shows the no-mail-app toast.
        compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() == run.text(R.string.no_email_app) }

        val chooser = ComponentName("android", "Chooser")
        // Registering an activity with an ACTION_CHOOSER filter in the default category lets the
        // second attempt resolve and start.
        shadowOf(run.app.packageManager).apply {
            addActivityIfNotPresent(chooser)
            addIntentFilterForActivity(chooser, IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        openDrawerItem(run.text(R.string.menu_feedback))
        run.waitFor(run.text(R.string.feedback_warning))
        compose.onNodeWithText(run.text(R.string.ok)).performClick()
        val started = shadowOf(run.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val mail = started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body, "App version: 1.0" in body && "Device: ${Build.BRAND} ${Build.MODEL}" in body)
        // The text after "ID: " must be at most 8 characters long.
        assertTrue(body, body.substringAfter("ID: ").trim().length <= 8)

        openDrawerItem(run.text(R.string.menu_feedback))
        run.waitFor(run.text(R.string.feedback_warning))
        // A drawer item has the same FAQ text, so the match is limited to the node inside the
        // dialog.
        compose.onNode(hasText(run.text(R.string.faq)) and hasAnyAncestor(isDialog())).performClick()
        compose.waitUntil(15_000) { "FaqRoute" in route() }
    }

    @Test
    fun afterAnUpdateWhatsNewShowsTheNotesUnderTheVersionAndOkDismissesItForGood() {
        // A stored version of 5 makes the app show the notes for version 1.0. OK then stores 9,
        // and the dialog does not appear again.
        AppState(run.storage).setWhatsNewVersion(5)
        run.launch()
        run.waitFor(run.text(R.string.whats_new_title, "1.0"))
        assertTrue(run.count("Improvements and fixes.", substring = true) > 0)
        compose.onNodeWithText(run.text(android.R.string.ok)).performClick()
        run.waitForGone(run.text(R.string.whats_new_title, "1.0"))
        assertEquals(9, AppState(run.storage).whatsNewVersion)
    }

    @Test
    fun theReviewCountdownEndsInTheInAppReviewAndSchedulesItsReset() {
        // A countdown of 0 makes the launch call the in-app review, which shows up as a log under
        // the InAppReview tag. The count then reads -1, and one unique ReviewResetWorker job is
        // enqueued.
        AppState(run.storage).setLeftToSaveObjectsForRate(0)
        run.launch()
        compose.waitUntil(15_000) { ShadowLog.getLogsForTag("InAppReview").isNotEmpty() }
        assertEquals(-1, AppState(run.storage).leftToSaveObjectsForRate)
        val work = WorkManager.getInstance(run.app).getWorkInfosForUniqueWork("ReviewResetWorker").get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work.map { it.state })
    }

    @Test
    fun backOnTheTopLevelShowsTheNoteFirstAndThenClosesTheApp() {
        run.launch()
        run.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The first Back only shows the splash note and leaves the activity running; the second
        // Back finishes it.
        run.waitFor(run.text(R.string.splash_text))
        run.onActivity { assertTrue(!it.isFinishing) }
        run.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        run.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun theBannerShowsUnderTheBottomBarForAUserWithoutASubscriptionOnly() {
        run.launch()
        val banner = run.onActivity { banners(it.window.decorView) }.single()
        assertEquals("demo-banner-yandex", banner.adUnitId)
        // The first activity is closed before the relaunch, so only the new activity's view tree
        // is searched.
        run.scenario.close()

        // With a subscription set on the billing client, the relaunched screen shows no banner.
        StoreBillingClient.setSubscription(StoreSubscription("premium", "Premium", "token", Long.MAX_VALUE))
        run.launch()
        assertEquals(0, run.onActivity { banners(it.window.decorView) }.size)
    }
}
