/*
 * Drives the About screen in the running app and checks the texts it shows and the intents its
 * links start. Robolectric's package manager is told which activities can take which intents.
 * `install` registers an activity with a matching filter, and `openAbout` always installs a
 * chooser before starting the app. Links therefore leave the app as `ACTION_CHOOSER` intents, and
 * `chosenIntent` unwraps the intent each one carries. A test that needs a mail app installs it
 * before `openAbout`; without one, the screen shows a toast instead of starting anything.
 */
package ru.veldabex.telvitro.screens

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.route.AboutRoute
import app.route.MainRoute
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.veldabex.telvitro.R

@RunWith(RobolectricTestRunner::class)
class AboutScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)

    /** An app on the device that takes an intent: the system's chooser, a browser, a mail app. */
    private fun install(name: String, action: String, scheme: String? = null) {
        // For example, "mail" yields the package `device.mail` with the activity `mail.Activity`.
        val component = ComponentName("device.$name", "$name.Activity")
        shadowOf(running.app.packageManager).apply {
            addActivityIfNotPresent(component)
            // Implicit intents started with `startActivity` resolve only to activities whose
            // filter has `CATEGORY_DEFAULT`, so the filter needs it to be found.
            addIntentFilterForActivity(component, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // A scheme is added only when given, for example "mailto" for the mail app; the
                // chooser's filter has none.
                scheme?.let { addDataScheme(it) }
            })
        }
    }

    private fun openAbout() {
        install("chooser", Intent.ACTION_CHOOSER)
        running.start().open(AboutRoute.INSTANCE)
        running.waitForText(running.text(R.string.website))
    }

    private fun chosenIntent(): Intent {
        // `nextStartedActivity` removes the intent from Robolectric's queue and returns null when
        // nothing was started; the no-mail test relies on that null.
        val started = shadowOf(running.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        // The single-argument `getParcelableExtra` is deprecated from API 33. The `!!` fails the
        // test if the chooser carries no wrapped intent.
        @Suppress("DEPRECATION")
        return started.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun showsTheAppItsVersionAndTheDeviceIdFromAnalytics() {
        openAbout()
        compose.onNodeWithText(running.text(R.string.app_name)).assertExists()
        compose.onNodeWithText(running.text(R.string.version_format, "1.0")).assertExists()
        // The expected text is read from the app's own analytics repository; `!!` fails the test
        // if it has no hash.
        val deviceId = running.app.analyticsRepository.deviceIdHash!!
        compose.onNodeWithText(deviceId).assertExists()
    }

    @Test
    fun supportEmailOpensAnEmailChooser() {
        install("mail", Intent.ACTION_SENDTO, "mailto")
        openAbout()
        compose.onNodeWithText(running.text(R.string.support_email)).performClick()

        val email = chosenIntent()
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        // The mail intent must name exactly one recipient: the support address shown on screen.
        assertArrayEquals(arrayOf(running.text(R.string.support_email)), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun withNoEmailAppTheUserIsTold() {
        openAbout()
        compose.onNodeWithText(running.text(R.string.support_email)).performClick()
        // Waits until the click has been handled before checking that nothing was started and a
        // toast was shown.
        compose.waitForIdle()

        assertNull(shadowOf(running.app).nextStartedActivity)
        assertEquals(running.text(R.string.no_email_app), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun websiteOpensTheBrowserChooser() {
        openAbout()
        compose.onNodeWithText(running.text(R.string.website)).performClick()

        val page = chosenIntent()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(running.text(R.string.website_url), page.dataString)
    }

    @Test
    fun backLeavesTheAboutScreen() {
        openAbout()
        running.clickBackArrow()
        // Back from About lands on the main route.
        assertTrue(running.isCurrent(MainRoute::class))
    }
}
