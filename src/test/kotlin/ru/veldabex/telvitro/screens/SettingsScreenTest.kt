package ru.veldabex.telvitro.screens

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.data.SettingsRepository
import app.route.MainRoute
import app.route.SettingsRoute
import app.util.PriceFormatter
import com.google.firebase.analytics.FirebaseAnalytics
import io.appmetrica.analytics.AppMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import ru.veldabex.telvitro.R

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)
    /**
     * Built on running.storage, so the assertions read what the screen saved without going through
     * the UI.
     */
    private val settings = SettingsRepository(running.storage)

    private fun openSettings() {
        running.start().open(SettingsRoute.INSTANCE)
        running.waitForText(running.text(R.string.analytics))
    }

    /** Whether each analytics service takes events: a probe event is logged only if it does. */
    private fun analyticsTakesEvents(): Boolean {
        ShadowLog.clear()
        FirebaseAnalytics.getInstance(running.app).logEvent("probe", null)
        AppMetrica.reportEvent("probe", emptyMap())
        // Only messages that start with probe count, and the tag set must equal both names
        // exactly, so a single service logging gives false.
        val tags = ShadowLog.getLogs().filter { it.msg.startsWith("probe") }.map { it.tag }.toSet()
        return tags == setOf("FirebaseAnalytics", "AppMetrica")
    }

    @Test
    fun analyticsSwitchIsStoredAndAppliedAtOnce() {
        openSettings()
        assertFalse(analyticsTakesEvents())

        // onNode needs exactly one match, so this relies on the analytics switch being the only
        // toggleable node on the screen.
        compose.onNode(isToggleable()).performClick()

        assertTrue(settings.isAnalyticsEnabled)
        assertTrue(analyticsTakesEvents())
    }

    @Test
    fun decimalPlacesAndCurrencyAreStoredAndPricesFormatWithThem() {
        openSettings()
        // "2" is the current value of the decimal-places dropdown; clicking it opens the menu, and
        // "3" is then picked from it.
        compose.onNodeWithText("2").assertIsEnabled()
        compose.onNodeWithText("2").performClick()
        compose.onNodeWithText("3").performClick()
        compose.onNodeWithText("USD").performClick()
        compose.onNodeWithText("EUR").performScrollTo().performClick()

        assertEquals(3, settings.quantityDecimalPlaces)
        assertEquals("EUR", settings.currency)
        compose.onNodeWithText("€").assertExists()
        // Three places round 1.23456 to 1.235, and the EUR symbol follows after a space.
        assertEquals("1.235 €", PriceFormatter.formatWithCurrency(1.23456))
    }

    /**
     * A dropdown's box is lower than a plain text field: its value "2" must still show whole, its
     * ink in the box (left of the arrow, above the bottom line) as tall as the glyph drawn alone.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aDropdownShowsItsValueWhole() {
        openSettings()
        val node = compose.onNodeWithText("2").fetchSemanticsNode()
        // GetTextLayoutResult appends the node's layout to the list; its font size and density
        // give the glyph's pixel size below.
        val layout = mutableListOf<TextLayoutResult>().also { node.config[SemanticsActions.GetTextLayoutResult].action!!(it) }[0]
        val glyph = Rect()
        Paint().apply { textSize = with(layout.layoutInput.density) { layout.layoutInput.style.fontSize.toPx() } }
            .getTextBounds("2", 0, 1, glyph)
        val box = node.boundsInWindow
        val screen = running.screen()
        val dp = running.app.resources.displayMetrics.density.toInt()
        // The background is sampled 2 px inside the box's left edge, at mid-height.
        val background = screen.getPixel(box.left.toInt() + 2, box.center.y.toInt())
        // Clear of the rounded corners and the bottom line.
        val ink = (box.top.toInt() until box.bottom.toInt() - 2 * dp).filter { y ->
            (box.left.toInt() + 8 * dp until box.center.x.toInt()).any { x ->
                val pixel = screen.getPixel(x, y)
                // A pixel counts as ink when its red, green and blue differences from the
                // background add up to more than 60: white against (200, 200, 200) gives 165.
                listOf(Color::red, Color::green, Color::blue).sumOf { Math.abs(it(pixel) - it(background)) } > 60
            }
        }
        // One row of slack is allowed: a glyph 20 px tall needs ink spanning at least 19 rows, for
        // example y = 40 to 58.
        assertTrue("ink rows $ink, glyph $glyph", ink.isNotEmpty() && ink.last() - ink.first() + 1 >= glyph.height() - 1)
    }

    @Test
    fun languageIsStoredAndTheActivityIsRecreatedInIt() {
        openSettings()
        var before: Any? = null
        // Keeping the activity seen before the change lets the wait below detect recreation by
        // identity.
        running.scenario.onActivity { before = it }
        compose.onNodeWithText("System").performClick()
        compose.onNodeWithText("Русский").performClick()
        compose.waitUntil(10_000) {
            var recreated = false
            running.scenario.onActivity { recreated = it !== before }
            recreated
        }

        assertEquals("ru", settings.lang)
        running.scenario.onActivity { assertEquals("ru", it.resources.configuration.locales[0].language) }
        assertTrue(running.isCurrent(SettingsRoute::class))
    }

    @Test
    fun backLeavesTheSettings() {
        openSettings()
        running.clickBackArrow()
        assertTrue(running.isCurrent(MainRoute::class))
    }
}
