/*
 * Robolectric tests of the units screen under native graphics. Each change is checked on the
 * screen and through UnitLoader, which the product and component editors read; a rename is also
 * checked through the product and component repositories. Each test calls running.start() itself,
 * so data can be seeded before openUnits shows the list. Repository work goes through io().
 * pixel() reads the drawn screen to tell the tinted top bar and hidden drag handles of selection
 * mode apart from the normal look.
 */
package ru.veldabex.telvitro.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.ProductRepository
import app.data.UnitRepository
import app.image.UnitLoader
import app.route.MainRoute
import app.route.UnitsRoute
import app.telvitro.model.ComponentModel
import app.telvitro.model.ProductModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.veldabex.telvitro.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnitsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)
    private val manager = DatabaseManager(running.app)
    private val units = UnitRepository(manager)
    /** What the product and component editors read for their unit lists. */
    private val editorUnits = UnitLoader(units)

    /**
     * runBlocking on Dispatchers.IO moves repository calls off the test's thread while still
     * blocking the test until they return.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun editorUnitNames() = io { editorUnits.getUnits().map { it.name } }

    /** The start-up units, as a new database has them. */
    private val startUnits = listOf("pcs", "kg", "g", "l", "ml", "m")

    private fun openUnits() {
        running.open(UnitsRoute.INSTANCE)
        running.waitForText(running.text(R.string.create_unit))
        // hasText matches whole texts, so "m", the last start unit, is found only when its own row
        // is shown, not "ml".
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("m")).fetchSemanticsNodes().isNotEmpty() }
    }

    /** The unit names on the screen, top to bottom. */
    private fun shownUnits(): List<String> = (startUnits + "box" + "kilo")
        .mapNotNull { name -> compose.onAllNodes(hasText(name)).fetchSemanticsNodes().firstOrNull()?.let { name to it.boundsInRoot.top } }
        .sortedBy { it.second }.map { it.first }

    /** The colour of the screen's pixel at a point of the window, as the activity draws it. */
    private fun pixel(at: Offset): Int = running.screen().getPixel(at.x.toInt(), at.y.toInt())

    private fun dialogOk() = compose.onNodeWithText(running.text(android.R.string.ok)).performClick()

    @Test
    fun theListShowsTheUnitsInTheirSavedOrder() {
        running.start()
        // The order is saved before openUnits, so the screen's first load already reads the
        // reversed order, with m first.
        io { units.saveOrder(units.getUnits().reversed()) }
        openUnits()
        assertEquals(startUnits.reversed(), shownUnits())
    }

    @Test
    fun aUnitIsCreatedInTheDialogAndABlankNameShowsItsError() {
        running.start()
        openUnits()
        compose.onNodeWithText(running.text(R.string.create_unit)).performClick()
        // Pressing OK with an empty name must leave the dialog open with an error on its text
        // field, the only node that takes text.
        dialogOk()
        compose.onNode(hasSetTextAction()).assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))

        compose.onNode(hasSetTextAction()).performTextReplacement("box")
        dialogOk()
        compose.waitUntil(15_000) { running.count("box") > 0 }
        assertEquals(startUnits + "box", shownUnits())
        assertEquals(startUnits + "box", editorUnitNames())
    }

    @Test
    fun renamingAUnitRenamesItInProductsAndComponents() {
        running.start()
        val (pie, salt) = io {
            // saveProduct's result isn't used, so the product's id comes from searching for Pie,
            // while insertComponent's return value serves as the component's id.
            val products = ProductRepository(manager)
            products.saveProduct(ProductModel("Pie", 1.0, "kg", 0.0, 0.0, "", "", 0, emptyList(), emptyList(), 0))
            products.searchProducts("Pie").single().id to
                ComponentRepository(manager).insertComponent(ComponentModel("Salt", 1.0, "kg", 5.0, "", "", 0, 0))
        }
        openUnits()
        compose.onNodeWithText("kg").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("kilo")
        dialogOk()
        compose.waitUntil(15_000) { running.count("kilo") > 0 }

        // The renamed unit keeps its place, second after pcs.
        assertEquals(listOf("pcs", "kilo", "g", "l", "ml", "m"), editorUnitNames())
        io {
            assertEquals("kilo", ProductRepository(manager).getProduct(pie).unit)
            assertEquals("kilo", ComponentRepository(manager).getComponent(salt).unit)
        }
    }

    @Test
    fun draggingReordersTheUnitsAndTheOrderPersists() {
        running.start()
        openUnits()
        val row = compose.onNodeWithText("pcs").fetchSemanticsNode().boundsInRoot
        val density = running.app.resources.displayMetrics.density
        // The handle sits at the row's end; one row further down is the row's height and the 8dp gap.
        compose.onNodeWithText("pcs").performTouchInput {
            // Pressing 28 dp in from the row's right edge lands on the drag handle.
            down(Offset(row.width - 28f * density, row.height / 2))
            // The sixteen steps add up to one row pitch: a 112 px row at density 2 moves 112 + 16
            // = 128 px, 8 px per step, which puts pcs in kg's place.
            repeat(16) { moveBy(Offset(0f, (row.height + 8f * density) / 16)) }
            up()
        }
        // Waiting on the editors' list means the new order has been saved, not just drawn.
        compose.waitUntil(15_000) { editorUnitNames() != startUnits }
        assertEquals(listOf("kg", "pcs", "g", "l", "ml", "m"), editorUnitNames())

        running.clickBackArrow()
        // Leaving and reopening the screen shows that the new order outlasts it.
        openUnits()
        assertEquals(listOf("kg", "pcs", "g", "l", "ml", "m"), shownUnits())
    }

    /** In the dark theme, where the tinted top bar stands apart from the screen. */
    @Test
    @Config(qualifiers = "+night")
    fun selectedUnitsAreDeletedFromTheTintedTopBarWhileTheDragHandlesHide() {
        running.start()
        openUnits()
        val row = compose.onNodeWithText("kg").fetchSemanticsNode().boundsInWindow
        val density = running.app.resources.displayMetrics.density
        val handleAt = Offset(row.right - 28f * density, row.center.y)
        // The topmost clickable node's top edge, 2 px down, is taken as a point inside the top
        // bar.
        val topBarAt = Offset(row.center.x, compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .minOf { it.boundsInWindow.top } + 2f)
        val handle = pixel(handleAt)
        val topBar = pixel(topBarAt)
        val clickable = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size

        compose.onNodeWithText("g").performTouchInput { longClick() }
        // After the long click selects g, a plain click adds l to the selection.
        compose.onNodeWithText("l").performClick()
        compose.waitForIdle()
        assertNotEquals(handle, pixel(handleAt))
        assertNotEquals(topBar, pixel(topBarAt))
        // There is one more clickable node than before: the top bar's delete button.
        assertEquals(clickable + 1, compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size)

        // Delete: the rightmost button in the top bar.
        fun delete() {
            val delete = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
                .filter { it.boundsInWindow.bottom <= row.top }.maxBy { it.boundsInRoot.left }
            compose.onNode(SemanticsMatcher("delete") { it.id == delete.id }).performClick()
        }
        delete()
        compose.waitUntil(15_000) { running.count("ml") > 0 && shownUnits().size == 4 }
        assertEquals(listOf("pcs", "kg", "ml", "m"), shownUnits())
        assertEquals(listOf("pcs", "kg", "ml", "m"), editorUnitNames())

        // A unit listed before the reload is selected and deleted as well.
        compose.onNodeWithText("ml").performTouchInput { longClick() }
        compose.waitForIdle()
        delete()
        compose.waitUntil(15_000) { shownUnits().size == 3 }
        assertEquals(listOf("pcs", "kg", "m"), editorUnitNames())
    }

    @Test
    fun backLeavesTheUnitsScreen() {
        running.start()
        openUnits()
        running.clickBackArrow()
        assertTrue(running.isCurrent(MainRoute::class))
    }
}
