/*
 * Checks the FAQ screen in the running app: opened over the main screen, it lists its questions
 * with every answer hidden. A tap on a question shows its answer, a second tap hides it again, and
 * the back arrow returns to the main screen.
 */
package ru.veldabex.telvitro.screens

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.route.FaqRoute
import app.route.MainRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.veldabex.telvitro.R

@RunWith(RobolectricTestRunner::class)
class FaqScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)

    private val question = "How is the price of a product worked out?"
    private val answer = "Each component has a price"

    @Test
    fun questionCardsExpandAndCollapseOnATap() {
        running.start().open(FaqRoute.INSTANCE)
        running.waitForText(question)
        compose.onNodeWithText(running.text(R.string.faqTitle)).assertExists()
        compose.onNodeWithText("How do I keep my data safe?").assertExists()
        assertEquals(0, running.count(answer))

        compose.onNodeWithText(question).performClick()
        running.waitForText(answer)

        compose.onNodeWithText(question).performClick()
        // Collapsing may animate, so the answer text is polled until no node holds it, for up to
        // 15 seconds.
        compose.waitUntil(15_000) { running.count(answer) == 0 }

        running.clickBackArrow()
        assertTrue(running.isCurrent(MainRoute::class))
    }
}
