/*
 * Drives the running app's Compose UI under Robolectric to test moving, creating, editing and
 * picking catalogs. Rows are written straight into the same database the app reads, then the app
 * is started and nodes are found by text or by button position and clicked. Saves and loads finish
 * on other threads, so the tests poll the tree with waitUntil. Results are checked both on screen
 * and by reading rows back, and the picker's answer is read from the back stack's saved state
 * under catalogId.
 */
package app.catalog

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.NavController
import app.data.CatalogRepository
import app.data.DatabaseManager
import app.data.ProductRepository
import app.entity.CatalogType
import app.route.CatalogCreateRoute
import app.route.CatalogListRoute
import app.route.MainRoute
import app.route.SettingsRoute
import app.telvitro.model.CatalogModel
import app.telvitro.model.ProductModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.veldabex.telvitro.R
import ru.veldabex.telvitro.screens.RunningApp

/** The catalog picker and the catalog dialog, reached from the running app's main screen. */
@RunWith(RobolectricTestRunner::class)
class CatalogScreensTest {
    /**
     * An empty rule: the activity comes from RunningApp's scenario, not from the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)
    private val database = DatabaseManager(running.app)
    private val catalogs = CatalogRepository(database)
    private val products = ProductRepository(database)

    /** Ends the activity, and with it the view models and their work, before the next test. */
    @After
    fun close() = running.scenario.close()

    /**
     * Runs repository calls on the IO dispatcher from the test thread.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Inserts a catalog and finds its id by searching its type for the exact name; single fails
     * unless exactly one catalog of that type has that name.
     */
    private fun catalog(name: String, type: CatalogType = CatalogType.PRODUCT, parentId: Long = 0, description: String = "") = io {
        catalogs.insertCatalog(CatalogModel(name, parentId, type, description, "", 0))
        catalogs.searchCatalogs(type, name).single { it.name == name }.id
    }

    private fun named(name: String, type: CatalogType = CatalogType.PRODUCT) = io { catalogs.searchCatalogs(type, name).single { it.name == name } }

    /**
     * The search must find exactly one product, so product names must be unique within a test.
     */
    private fun product(name: String) = io {
        products.saveProduct(ProductModel(name, 1.0, "pcs", 10.0, 0.0, "", "", 0, emptyList(), emptyList(), 0))
        products.searchProducts(name).single().id
    }

    /**
     * Reads the controller on the activity's thread through onActivity and hands it to the test
     * thread.
     */
    private fun navController(): NavController {
        var controller: NavController? = null
        running.scenario.onActivity { controller = running.navController(it) }
        return controller!!
    }

    /**
     * Starts the app and waits for a text of the main screen's list, then for the second load of
     * the level that the start makes here (issue 4 ends it on main), which would drop a selection.
     */
    private fun startAndSee(value: String) {
        running.start().waitForText(value)
        // The pause gives that second load time to start, and waitForIdle then lets it finish.
        Thread.sleep(1_000)
        compose.waitForIdle()
    }

    private fun clickText(value: String) {
        compose.onNodeWithText(value).performClick()
        // Waits until the click's recomposition and navigation have settled.
        compose.waitForIdle()
    }

    /**
     * A long press starts selection, after which the top bar's buttons change to the selection's
     * actions.
     */
    private fun longPress(value: String) = compose.onNodeWithText(value).performTouchInput { longClick() }

    /** The main screen's buttons (icon and floating buttons), top to bottom, then left to right. */
    private fun buttons(): List<SemanticsNode> =
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).fetchSemanticsNodes()
            .sortedWith(compareBy({ it.boundsInRoot.top.toInt() / 20 }, { it.boundsInRoot.left }))

    /**
     * Invokes the node's click action on the UI thread instead of sending a touch, so a button
     * found through semantics is pressed directly; !! expects every such node to have a click
     * action.
     */
    private fun click(node: SemanticsNode) {
        compose.runOnUiThread { node.config[SemanticsActions.OnClick].action!!.invoke() }
        compose.waitForIdle()
    }

    /** The picker's "+": the rightmost clickable node of its top bar. */
    private fun clickAddInPicker() = click(
        compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { !it.boundsInRoot.isEmpty }
            .minWith(compareBy({ it.boundsInRoot.top.toInt() / 20 }, { -it.boundsInRoot.left }))
    )

    /** Types into the dialog's fields: the name, then the description. */
    private fun type(vararg values: String) {
        // Waits for the dialog. Each field is then found by its label text and by accepting text
        // input.
        running.waitForText(running.text(R.string.name))
        // zip stops at the shorter list, so type("Cakes") fills only the name and leaves the
        // description as it was.
        listOf(R.string.name, R.string.description).zip(values).forEach { (label, value) ->
            compose.onNode(hasSetTextAction() and hasText(running.text(label))).performTextReplacement(value)
        }
    }

    /**
     * Presses the picker's button labelled with the move text.
     */
    private fun move() = clickText(running.text(R.string.catalog_move))

    @Test
    fun moveTakesTheSelectedProductAndCatalogIntoTheCatalogOpenInThePicker() {
        val target = catalog("Target")
        val flours = catalog("Flours")
        val bread = product("Bread")
        startAndSee("Bread")
        // A product and a catalog are selected together and moved in one step.
        longPress("Bread")
        longPress("Flours")
        compose.waitUntil(5_000) { buttons().size == 3 } // close, move, delete
        // In row order, the middle of the three buttons is move.
        click(buttons()[1])
        running.waitForText(running.text(R.string.catalog_move))
        // Opens Target in the picker, whose path row then reads ../Target.
        clickText("Target")
        running.waitForText("../Target")
        move()

        // Back on main, both rows leave the root list, since they now live in Target.
        compose.waitUntil(10_000) { running.isCurrent(MainRoute::class) && running.count("Bread") == 0 && running.count("Flours") == 0 }
        assertEquals(target, io { products.getProduct(bread).catalogId })
        assertEquals(target, io { catalogs.getCatalog(flours).parentId })
        // The answer was taken: a later visit finds none.
        assertEquals(false, navController().currentBackStackEntry!!.savedStateHandle.contains("catalogId"))
    }

    @Test
    fun aCatalogIsCreatedFromTheMainScreenAndInTheLevelThePickerShows() {
        product("Bread")
        startAndSee("Bread")
        compose.waitUntil(5_000) { buttons().size == 3 } // menu, add catalog, add
        // The middle button creates a catalog in the level the main screen shows.
        click(buttons()[1])
        type("Cakes")
        clickText(running.text(android.R.string.ok))
        compose.waitUntil(5_000) { running.isCurrent(MainRoute::class) && running.count("Cakes") == 1 }
        val cakes = named("Cakes")
        // Made at the root of the main screen, so its parent is 0.
        assertEquals(0L, cakes.parentId)

        // Opens the product picker at the root.
        running.open(CatalogListRoute(CatalogType.PRODUCT, 0))
        clickText("Cakes")
        running.waitForText("../Cakes")
        // Adds a catalog from inside the picker while Cakes is open.
        clickAddInPicker()
        type("Tarts")
        clickText(running.text(android.R.string.ok))
        compose.waitUntil(5_000) { running.isCurrent(CatalogListRoute::class) && running.count("Tarts") == 1 }
        // The new catalog goes into the level the picker shows, which is Cakes.
        assertEquals(cakes.id, named("Tarts").parentId)
    }

    @Test
    fun editSavesTheCatalogsNewNameAndDescription() {
        val cakes = catalog("Cakes", description = "Sweet")
        startAndSee("Cakes")
        longPress("Cakes")
        compose.waitUntil(5_000) { buttons().size == 4 } // close, edit, move, delete
        // The second button in row order is edit.
        click(buttons()[1])
        compose.waitUntil(5_000) { running.count("Sweet") == 2 } // the list's row and the dialog's field
        // Replaces both fields: the name first, then the description.
        type("Pies", "Savoury")
        clickText(running.text(android.R.string.ok))

        compose.waitUntil(5_000) { running.isCurrent(MainRoute::class) && running.count("Savoury") == 1 }
        // Both new values reach the stored row.
        assertEquals(listOf("Pies", "Savoury"), io { catalogs.getCatalog(cakes).let { listOf(it.name, it.description) } })
    }

    @Test
    fun thePickerOpensSubCatalogsGoesBackUpAndAnswersTheScreenBelowWithTheCatalogOpen() {
        val flours = catalog("Flours", CatalogType.COMPONENT)
        catalog("Rye", CatalogType.COMPONENT, flours)
        // Starts on settings, so the picker's answer lands on that screen.
        running.start().open(SettingsRoute.INSTANCE)
        running.open(CatalogListRoute(CatalogType.COMPONENT, 0))
        running.waitForText("Flours")
        clickText("Flours")
        running.waitForText("Rye")
        // The ../Flours row goes back up a level, which hides Rye.
        clickText("../Flours")
        compose.waitUntil(5_000) { running.count("Rye") == 0 }
        clickText("Flours")
        running.waitForText("Rye")
        // Move with Flours open answers Flours' id, not the root's 0.
        move()

        compose.waitUntil(5_000) { running.isCurrent(SettingsRoute::class) }
        assertEquals(flours, navController().currentBackStackEntry!!.savedStateHandle.get<Long>("catalogId"))
    }

    @Test
    fun aBlankNameShowsItsErrorAndSavesNothingAndCancelCloses() {
        running.start().open(CatalogCreateRoute(CatalogType.PRODUCT, 0))
        // A name of spaces only counts as blank.
        type("  ")
        clickText(running.text(android.R.string.ok))
        // The field carries the Error semantics, and the dialog stays open.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error)).assertExists()
        assertTrue(running.isCurrent(CatalogCreateRoute::class))

        clickText(running.text(android.R.string.cancel))
        // Cancel returns to main without saving anything.
        assertTrue(running.isCurrent(MainRoute::class))
        assertEquals(emptyList<CatalogModel>(), io { catalogs.getAllCatalogs() })
    }

    @Test
    fun aCatalogBeingMovedOnlyShowsItsMessage() {
        val flours = catalog("Flours")
        catalog("Rye", parentId = flours)
        // The route's list names Flours as a catalog being moved.
        running.start().open(CatalogListRoute(CatalogType.PRODUCT, 0, listOf(flours)))
        running.waitForText("Flours")
        clickText("Flours")
        // Opening it shows its message with its name instead of its children.
        running.waitForText(running.text(R.string.catalog_not_selectable, "Flours"))
        assertEquals(0, running.count("Rye"))
    }
}
