/*
 * Launches MainActivity on Robolectric and walks the start sequence against real stored settings.
 * A first launch goes through the splash to the analytics consent sheet; a later launch with a
 * weekly backup turned on shows the battery prompt, and each way out of it is checked. Tests set
 * state through the same preferences file before launch, read the results back through new
 * AppState and SettingsRepository objects, and end by confirming the main screen is the only one
 * left.
 */
package ru.veldabex.telvitro

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import app.data.AppState
import app.data.PreferenceStorage
import app.data.SettingsRepository
import androidx.work.WorkManager
import ru.veldabex.telvitro.backup.service.LocalBackupWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.veldabex.telvitro.ui.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Values written here before launch are the ones the app reads at start, so these objects
     * share its preferences file.
     */
    private val storage = PreferenceStorage(app.getSharedPreferences("settings", Context.MODE_PRIVATE))
    private val settings = SettingsRepository(storage)

    private fun text(id: Int) = app.getString(id)

    private fun launch(): ActivityScenario<MainActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Matches substrings, so a string resource shown inside a longer text still counts.
     */
    private fun waitForText(id: Int) = compose.waitUntil(10_000) {
        compose.onAllNodesWithTextCount(text(id)) > 0
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(value: String) =
        onAllNodes(androidx.compose.ui.test.hasText(value, substring = true)).fetchSemanticsNodes().size

    /**
     * The splash and every prompt are gone: MainRoute's main screen is the only screen, so Back,
     * pressed twice, leaves the app.
     */
    private fun assertOnMainScreen(scenario: ActivityScenario<MainActivity>) {
        waitForText(R.string.main_products)
        assertEquals(0, compose.onAllNodesWithTextCount(text(R.string.splash_title)))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Waiting for idle lets the first Back be handled before the second is sent.
        compose.waitForIdle()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // isFinishing is read on the main thread through onActivity.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun newDatabaseShowsTheSplashThenTheConsentSheetWhoseChoiceIsStoredBeforeTheMainScreen() {
        val scenario = launch()
        compose.onNodeWithText(text(R.string.splash_title)).assertExists()
        waitForText(R.string.about_analytics_title)
        // The first-launch flag is already cleared while the consent sheet is still open, before
        // any choice is made.
        assertFalse(AppState(storage).isFirstLaunch)

        compose.onNodeWithText(text(R.string.about_analytics_confirm)).performClick()

        assertOnMainScreen(scenario)
        // Allowing is stored as analytics being enabled.
        assertTrue(settings.isAnalyticsEnabled)
    }

    private fun launchWithWeeklyBackup(): ActivityScenario<MainActivity> {
        // Not a first launch and both weekly backups on, so this start goes to the battery prompt
        // instead of the consent sheet.
        AppState(storage).setFirstLaunch(false)
        settings.isLocalEveryWeek = true
        settings.isRemoteEveryWeek = true
        val scenario = launch()
        waitForText(R.string.battery_title)
        return scenario
    }

    @Test
    fun batteryPromptOpensTheSettingsThenGoesOn() {
        val settingsScreen = ComponentName("com.android.settings", "BatteryOptimization")
        // Registers an activity for ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS in the default
        // category, so the intent resolves and can be started.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(settingsScreen)
            addIntentFilterForActivity(settingsScreen, IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
        val scenario = launchWithWeeklyBackup()
        compose.onNodeWithText(text(R.string.battery_open_settings)).performClick()

        assertOnMainScreen(scenario)
        // The started intent is taken from the shadow, so no settings screen is really opened;
        // opening settings leaves the prompt enabled.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(AppState(storage).isBatteryOptimizationEnabled)
    }

    @Test
    fun aDeniedNotificationPermissionGoesOnToTheBatteryPrompt() {
        // Only the local weekly backup is on and the permission is not granted, so the start asks
        // for it; the wait polls until the activity records a request.
        AppState(storage).setFirstLaunch(false)
        settings.isLocalEveryWeek = true
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(10_000) { var asked = false; scenario.onActivity { asked = shadowOf(it).lastRequestedPermission != null }; asked }
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            // The denial is delivered straight to onRequestPermissionsResult with the request's
            // own code and permissions.
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }

        waitForText(R.string.battery_title)
    }

    @Test
    fun batteryPromptDontAskAgainIsStored() {
        val scenario = launchWithWeeklyBackup()
        compose.onNodeWithText(text(R.string.battery_dont_ask)).performClick()

        assertOnMainScreen(scenario)
        assertFalse(AppState(storage).isBatteryOptimizationEnabled)
        // Without a subscription the weekly Drive backup is switched off; the local one is scheduled.
        assertFalse(settings.isRemoteEveryWeek)
        // Work is looked up by the backup tag; keeping only tags that end in Worker leaves the
        // worker class names, and the local backup's must be the only one.
        val work = WorkManager.getInstance(app).getWorkInfosByTag("backup").get()
        assertEquals(listOf(LocalBackupWorker::class.java.name), work.flatMap { it.tags }.filter { it.endsWith("Worker") })
    }

    @Test
    fun batteryPromptClosedGoesOnAndAsksAgainNextTime() {
        val scenario = launchWithWeeklyBackup()
        // Back closes the prompt without a choice, so the setting stays on and the prompt returns
        // at the next start.
        Espresso.pressBack()

        assertOnMainScreen(scenario)
        assertTrue(AppState(storage).isBatteryOptimizationEnabled)
    }
}
