/*
 * Tests the main screen's lists and selection actions on a launched app. It covers the product and
 * component tabs, opening catalogs and going back, search, the selection bar and its buttons, and
 * where each action navigates. Rows are seeded through MainScreenRun before launch. Buttons are
 * picked by their index in MainScreenRun's top-to-bottom, left-to-right order, so the button
 * counts asserted before a click also confirm which bar is showing. Destinations are checked by
 * decoding the current back stack entry into its route class.
 */
package app.main.screen

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.toRoute
import app.entity.CatalogType
import app.route.CatalogCreateRoute
import app.route.CatalogListRoute
import app.route.ProductRoute
import app.route.ComponentRoute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.veldabex.telvitro.R

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val run = MainScreenRun(compose)

    @After
    fun close() = run.close()


    /**
     * A real touch gesture, so the list's own long-press handling starts the selection.
     */
    private fun longPress(text: String) = compose.onNodeWithText(text).performTouchInput { longClick() }

    /**
     * The entry on top of the back stack, read through the app's NavController.
     */
    private fun current() = run.navController().currentBackStackEntry!!

    /** The catalog picker's answer, as it gives it: the chosen catalog into the screen below, then back. */
    private fun answerPicker(catalogId: Long) = compose.runOnUiThread {
        val navController = run.navController()
        // The value is written before the pop, so it is already there when the main screen comes
        // back on top.
        navController.previousBackStackEntry!!.savedStateHandle["catalogId"] = catalogId
        navController.popBackStack()
    }

    @Test
    fun theTwoTabsListTheOpenCatalogsSubCatalogsThenItsElements() {
        run.catalog("Cakes", CatalogType.PRODUCT, description = "Sweet")
        run.product("Bread", description = "Rye", calculations = listOf(4.0))
        run.component("Flour", description = "Wheat")
        run.launch()

        run.waitFor("Bread")
        // "2.0 pcs" comes from the product's seeded amount and unit, and "4.0 pcs" comes from its
        // one calculation. The Cakes catalog and both descriptions show on the same tab.
        listOf("Cakes", "Sweet", "Rye", "2.0 pcs", "4.0 pcs").forEach { assertTrue(it, run.count(it) > 0) }
        // Components stay off the products tab until their own tab is picked.
        assertEquals(0, run.count("Flour"))

        compose.onNodeWithText(run.text(R.string.main_components)).performClick()
        run.waitFor("Flour")
        assertTrue(run.count("Wheat") > 0 && run.count("1.0 kg") > 0)
    }

    @Test
    fun aCatalogOpensAndBackGoesToItsParent() {
        val cakes = run.catalog("Cakes", CatalogType.PRODUCT)
        run.catalog("Empty", CatalogType.PRODUCT, cakes)
        run.product("Pie", cakes)
        run.launch()

        run.waitFor("Cakes")
        compose.onNodeWithText("Cakes").performClick()
        run.waitFor("Pie")
        // Inside a catalog, the heading reads "../" followed by the catalog's name. The catalog's
        // sub-catalog is listed alongside its product.
        assertTrue(run.count("../Cakes") > 0 && run.count("Empty") > 0)

        compose.onNodeWithText("Empty").performClick()
        run.waitFor("../Empty")
        assertEquals(0, run.count("Pie"))

        // Back goes up one catalog at a time. From Empty it returns to Cakes, where Pie shows
        // again, and then to the root, where Pie is gone and Cakes is listed.
        run.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        run.waitFor("Pie")
        run.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        run.waitForGone("Pie")
        assertTrue(run.count("Cakes") > 0)
    }

    @Test
    fun searchListsTheMatchesOfTheTabAndClosingItBringsBackTheCatalogLevel() {
        run.catalog("Flours", CatalogType.COMPONENT)
        val sugars = run.catalog("Sugars", CatalogType.COMPONENT)
        run.component("Flour", sugars)
        run.product("Flour cake")
        run.launch()
        compose.onNodeWithText(run.text(R.string.main_components)).performClick()
        run.waitFor("Sugars")

        compose.onNodeWithText(run.text(R.string.search_placeholder)).performClick()
        // "Flo" matches the component Flour inside Sugars and the catalog Flours. It does not
        // match the catalog Sugars, nor the product "Flour cake", which belongs to the other tab.
        compose.onNodeWithText(run.text(R.string.search_placeholder)).performTextInput("Flo")
        run.waitFor("Flour")
        assertEquals(0, run.count("Sugars"))
        assertTrue(run.count("Flours") > 0)
        assertEquals(0, run.count("Flour cake"))

        // With search open, the second button closes it. The list goes back to the root of the
        // tab, where Sugars shows and Flour, which is inside it, does not.
        run.click(run.buttons()[1])
        run.waitFor("Sugars")
        assertEquals(0, run.count("Flour"))
    }

    @Test
    fun selectionShowsTheActionsThatFitAndCopyOpensTheCopyInItsEditor() {
        val bread = run.product("Bread")
        run.catalog("Cakes", CatalogType.PRODUCT)
        run.launch()
        run.waitFor("Bread")
        assertEquals(3, run.buttons().size) // menu, add catalog, add

        longPress("Bread")
        compose.waitUntil(15_000) { run.buttons().size == 4 } // close, copy, move, delete
        longPress("Cakes")
        compose.waitUntil(15_000) { run.buttons().size == 3 } // several: close, move, delete
        longPress("Bread")
        compose.waitUntil(15_000) { run.buttons().size == 4 } // one catalog: close, edit, move, delete
        run.click(run.buttons()[0])
        compose.waitUntil(15_000) { run.buttons().size == 3 }

        longPress("Bread")
        compose.waitUntil(15_000) { run.buttons().size == 4 }
        // The editor opens with the original product's id and with isCopy true, as the decoded
        // route shows.
        run.click(run.buttons()[1])
        compose.waitUntil(15_000) { current().destination.route!!.contains("ProductRoute") }
        assertEquals(ProductRoute(bread, isCopy = true), current().toRoute<ProductRoute>())
    }

    @Test
    fun editOpensTheCatalogDialogForTheSelectedCatalog() {
        val cakes = run.catalog("Cakes", CatalogType.PRODUCT)
        run.launch()
        run.waitFor("Cakes")
        longPress("Cakes")
        compose.waitUntil(15_000) { run.buttons().size == 4 }
        // For one selected catalog, the second button is edit, which opens the catalog dialog with
        // that catalog's id.
        run.click(run.buttons()[1])
        compose.waitUntil(15_000) { current().destination.route!!.contains("CatalogCreateRoute") }
        assertEquals(CatalogCreateRoute(cakes), current().toRoute<CatalogCreateRoute>())
    }

    @Test
    fun moveOpensTheCatalogPickerAndItsAnswerMovesTheSelection() {
        val target = run.catalog("Target", CatalogType.COMPONENT)
        val flours = run.catalog("Flours", CatalogType.COMPONENT)
        val flour = run.component("Flour")
        val sugar = run.component("Sugar")
        run.launch()
        compose.onNodeWithText(run.text(R.string.main_components)).performClick()
        run.waitFor("Flour")
        // A component and a catalog are selected together, which gives the three-button bar whose
        // second button is move.
        longPress("Flour")
        longPress("Flours")
        compose.waitUntil(15_000) { run.buttons().size == 3 }
        run.click(run.buttons()[1])
        compose.waitUntil(15_000) { current().destination.route!!.contains("CatalogListRoute") }
        // The picker's route holds the tab's type, 0 for the root level, and the ids of the
        // selected catalogs only; Flour's id is not in it.
        assertEquals(CatalogListRoute(CatalogType.COMPONENT, 0, listOf(flours)), current().toRoute<CatalogListRoute>())

        // Answering with Target moves both selected rows into it. The root then shows Target but
        // not Flour, and the selection bar is gone.
        answerPicker(target)
        run.waitFor("Target")
        compose.waitUntil(15_000) { run.count("Flour") == 0 && run.buttons().size == 3 }
        assertEquals(target, run.io { run.components.getComponent(flour).catalogId })
        assertEquals(target, run.io { run.catalogs.getCatalog(flours).parentId })
        // Only the selection moves: the component left unselected stays where it was.
        assertEquals(0L, run.io { run.components.getComponent(sugar).catalogId })
        // The answer is read once: it is gone from the main screen's saved state.
        assertEquals(false, run.onActivity { run.navController().currentBackStackEntry!!.savedStateHandle.contains("catalogId") })
    }

    @Test
    fun afterAMoveALongPressSelectsAProductThatWasListedBefore() {
        val pastry = run.catalog("Pastry", CatalogType.PRODUCT)
        run.product("Tart")
        run.product("Bun")
        run.launch()
        run.waitFor("Bun")
        longPress("Tart")
        compose.waitUntil(15_000) { run.buttons().size == 4 }
        // In the four-button bar for one product, the third button is move.
        run.click(run.buttons()[2])
        compose.waitUntil(15_000) { current().destination.route!!.contains("CatalogListRoute") }
        answerPicker(pastry)
        // Tart disappears from the root once it is moved into Pastry, and the bar goes back to
        // three buttons.
        run.waitForGone("Tart")
        compose.waitUntil(15_000) { run.buttons().size == 3 }

        // The reloaded list's Bun row selects the Bun now listed: the selection bar shows.
        longPress("Bun")
        compose.waitUntil(15_000) { run.buttons().size == 4 }
    }

    @Test
    fun deleteAsksThenDeletesACatalogWithEverythingUnderIt() {
        val cakes = run.catalog("Cakes", CatalogType.PRODUCT)
        val pie = run.product("Pie", cakes)
        run.product("Bread")
        run.launch()
        run.waitFor("Cakes")
        longPress("Cakes")
        compose.waitUntil(15_000) { run.buttons().size == 4 }
        // The fourth button deletes, but the confirmation has to be accepted first.
        run.click(run.buttons()[3])
        run.waitFor(run.text(R.string.delete_confirmation))
        compose.onNodeWithText(run.text(android.R.string.ok)).performClick()
        run.waitForGone("Cakes")
        assertTrue(run.count("Bread") > 0)
        // Pie, which is inside Cakes, is deleted along with it, while Bread at the root stays.
        assertEquals(emptyList<Long>(), run.io { run.products.getAllProducts().map { it.id }.filter { it == pie } })
        assertEquals(false, run.io { run.catalogs.hasCatalog(cakes) })
    }

    @Test
    fun addOpensANewElementInTheOpenCatalogAndAddCatalogTheCatalogDialog() {
        val cakes = run.catalog("Cakes", CatalogType.PRODUCT)
        run.launch()
        run.waitFor("Cakes")
        compose.onNodeWithText("Cakes").performClick()
        run.waitFor("../Cakes")
        // Inside Cakes the bar holds menu, add catalog and add. The third button opens a new
        // product in the open catalog.
        run.click(run.buttons()[2])
        compose.waitUntil(15_000) { current().destination.route!!.contains("ProductRoute") }
        assertEquals(ProductRoute(cakes), current().toRoute<ProductRoute>())

        compose.runOnUiThread { run.navController().popBackStack() }
        run.waitFor("../Cakes")
        // After coming back, the list needs settle before its buttons respond. The second button
        // then opens the dialog for a new product catalog under Cakes.
        run.settle()
        run.click(run.buttons()[1])
        compose.waitUntil(15_000) { current().destination.route!!.contains("CatalogCreateRoute") }
        assertEquals(CatalogCreateRoute(CatalogType.PRODUCT, cakes), current().toRoute<CatalogCreateRoute>())
    }

    @Test
    fun atTheFreeLimitAddShowsTheLimitAndOkOpensTheSubscriptions() {
        // 30 components are seeded, and at that count add shows the limit message formatted with
        // 30.
        repeat(30) { run.component("C$it") }
        run.launch()
        compose.onNodeWithText(run.text(R.string.main_components)).performClick()
        run.waitFor("C0")
        run.click(run.buttons()[2])
        run.waitFor(run.text(R.string.items_limit, 30))
        compose.onNodeWithText(run.text(android.R.string.ok)).performClick()
        // OK on the message goes to the subscriptions route, and the message closes.
        compose.waitUntil(15_000) { current().destination.route!!.contains("SubscriptionsRoute") }
        assertEquals(0, run.count(run.text(R.string.items_limit, 30)))
    }
}
