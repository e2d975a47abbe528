/*
 * Drives the product editor end to end through RunningApp, with each test starting the real
 * activity and opening ProductRoute. Catalogs, components and products are seeded straight through
 * the repositories on the IO dispatcher. The screen is then worked with taps, typing and faked
 * activity results, and outcomes are read back from the same repositories or from the screen's
 * formatted prices. Helpers find fields and buttons by their string-resource labels and scroll the
 * editor's list to them when they are not yet in the tree. Before each test FileProvider's cached
 * roots are cleared, and after it the scenario and the billing state are reset so nothing carries
 * into the next test.
 */
package ru.veldabex.telvitro.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.ProductRepository
import app.data.UnitRepository
import app.entity.CatalogType
import app.route.AboutRoute
import app.route.IngredientsRoute
import app.route.MainRoute
import app.route.ProductRoute
import app.route.SubscriptionsRoute
import app.route.setCatalogId
import app.route.setComponentId
import app.telvitro.model.CalculationModel
import app.telvitro.model.CatalogModel
import app.telvitro.model.ComponentModel
import app.telvitro.model.IngredientComponent
import app.telvitro.model.ProductModel
import app.util.PriceFormatter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Files
import ru.veldabex.telvitro.R
import store.billing.StoreBillingClient
import store.billing.StoreSubscription

/** The product editor and the ingredient picker, in the running app. */
@RunWith(RobolectricTestRunner::class)
class ProductEditorTest {
    /**
     * An empty rule launches no activity itself: RunningApp.start launches MainActivity through
     * ActivityScenario, and this rule only finds nodes and waits on them.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)
    /**
     * Built on first use and shared by the three repositories below, so all of them work on one
     * database manager.
     */
    private val manager by lazy { DatabaseManager(running.app) }
    private val products by lazy { ProductRepository(manager) }
    private val components by lazy { ComponentRepository(manager) }
    private val catalogs by lazy { CatalogRepository(manager) }

    /** Each test's activity goes away with it, so no screen of one test keeps running in the next. */
    @After
    fun closeAppAndResetStore() {
        running.scenario.close()
        // setSubscription is called on StoreBillingClient itself, not on an instance, so a paid
        // state set by the PDF test would otherwise carry into the next test.
        StoreBillingClient.setSubscription(null)
        // Coil's image loader would otherwise outlive this test's app.
        coil.Coil.reset()
    }

    @Before
    fun forgetFileProviderRoots() = running.forgetFileProviderRoots()

    /**
     * Runs repository work on the IO dispatcher and blocks the test thread until it returns, so
     * seeded rows exist before the screen is driven.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Formats as the screen does, so an expected price matches the screen's text exactly, currency
     * included.
     */
    private fun price(value: Double) = PriceFormatter.formatWithCurrency(value)

    private fun s(id: Int, vararg args: Any) = running.text(id, *args)

    /**
     * Inserts, then looks the catalog up by name to learn its id; single throws if two catalogs of
     * that type share the name, so names must differ within a test.
     */
    private fun catalog(name: String, type: CatalogType = CatalogType.PRODUCT) = io {
        catalogs.insertCatalog(CatalogModel(name, 0, type, "", "", 0))
        catalogs.searchCatalogs(type, name).single { it.name == name }.id
    }

    /**
     * The quantity is 1 kg, so the given price is per kg; the row is read back by exact name for
     * its id, and single fails on a duplicate name.
     */
    private fun component(name: String, price: Double, catalogId: Long = 0) = io {
        components.insertComponent(ComponentModel(name, 1.0, "kg", price, "", "", catalogId, 0))
        components.searchComponents(name).single { it.name == name }
    }

    /** Bread: 2 pieces of 2 kg of flour at 50 (100), extra price 10, VAT 10 %, one calculation for 4. */
    private fun bread(catalogId: Long = 0): ProductModel = io {
        // Reuses an existing Flour component rather than inserting a second one.
        val flour = components.searchComponents("Flour").firstOrNull() ?: run {
            components.insertComponent(ComponentModel("Flour", 1.0, "kg", 50.0, "", "", 0, 0))
            components.searchComponents("Flour").single()
        }
        products.saveProduct(
            ProductModel("Bread", 2.0, "pcs", 10.0, 10.0, "Rye", "", catalogId,
                listOf(IngredientComponent(flour, 2.0)), listOf(CalculationModel(4.0)), 0)
        )
        // Read back after saving, so the returned model carries its database id and the id of its
        // calculation.
        products.searchProducts("Bread").single()
    }

    /**
     * Scrolls the single scrollable node until a node matching the matcher is in view; it throws
     * when nothing matches, which callers treat as "not there yet".
     */
    private fun inList(matcher: SemanticsMatcher) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
    }

    /** Waits until a text shows, scrolling the editor's list to it when it is further down. */
    private fun see(text: String) = compose.waitUntil(10_000) {
        // A text already in the tree counts at once; otherwise a successful scroll to it counts,
        // and a failed scroll is caught and retried until the 10 seconds run out.
        running.count(text) > 0 || runCatching { inList(hasText(text, substring = true)) }.isSuccess
    }

    /**
     * A text field whose text includes the label resource; when none is in the tree yet, the list
     * is scrolled to it first, and onNode then requires exactly one match.
     */
    private fun field(label: Int) = (hasSetTextAction() and hasText(s(label))).let {
        if (compose.onAllNodes(it).fetchSemanticsNodes().isEmpty()) inList(it)
        compose.onNode(it)
    }

    private fun type(label: Int, value: String) = field(label).performTextInput(value)

    private fun click(text: String) {
        // Scrolls only when no clickable node with that text exists yet; the scroll target is
        // matched by text alone.
        if (compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isEmpty()) inList(hasText(text))
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }


    /**
     * The default is evaluated at each call and reads the first unit from the database, so a test
     * need not know which units exist.
     */
    private fun pickUnit(unit: String = io { UnitRepository(manager).getUnits().first().name }) = running.pickUnit(unit)

    private fun confirmQuantity(value: String) {
        // The dialog's field is the last text field; the screen's own fields come first.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextClearance()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput(value)
        // The dialog confirms with the platform's OK string, not with an app resource.
        click(running.app.getString(android.R.string.ok))
    }

    /**
     * The block runs on the activity's main thread with the app's NavController, and then Compose
     * is let settle so the editor reacts before the next step.
     */
    private fun nav(block: (androidx.navigation.NavController) -> Unit) {
        running.scenario.onActivity { block(running.navController(it)) }
        compose.waitForIdle()
    }


    @Test
    fun newProductIsRefusedWithoutANameAndSavedWithItsFieldsInTheChosenCatalog() {
        running.start()
        // The editor opens in Breads, and Cakes is the catalog the faked picker hands back.
        val breads = catalog("Breads")
        val cakes = catalog("Cakes")
        val unit = io { UnitRepository(manager).getUnits().first().name }
        running.open(ProductRoute(breads))
        see("Breads")

        // Saving with an empty name must mark the name field with an error and keep the editor
        // open.
        click(s(R.string.save))
        field(R.string.name).assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        assertTrue(running.isCurrent(ProductRoute::class))

        type(R.string.name, "Rye bread")
        type(R.string.quantity, "2")
        pickUnit(unit)
        type(R.string.price, "10")
        type(R.string.cost, "20")
        type(R.string.description, "Sourdough")
        // The catalog picker's answer, as it hands it back, reaches the editor when it is in view again.
        running.open(AboutRoute.INSTANCE)
        // The previous entry is the editor under About; setting the catalog id in its saved state
        // and popping About plays the picker's return.
        nav { it.previousBackStackEntry!!.savedStateHandle.setCatalogId(cakes); it.popBackStack() }
        see("Cakes")

        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        val saved = io { products.searchProducts("Rye bread").single() }
        // The fields map as asserted: price goes to extraPrice and cost to nds, and the catalog is
        // Cakes, not the Breads the editor opened in.
        assertEquals(listOf(cakes, 2.0, unit, 10.0, 20.0, "Sourdough"),
            listOf(saved.catalogId, saved.quantity, saved.unit, saved.extraPrice, saved.nds, saved.description))
    }

    @Test
    fun ingredientsArePickedChangedAndRemovedAndTheTotalsFollow() {
        running.start()
        // Flour at 50 per kg sits in no catalog; Sugar at 20 sits in the component catalog Sweet,
        // which the picker lists.
        val flour = component("Flour", 50.0)
        component("Sugar", 20.0, catalog("Sweet", CatalogType.COMPONENT))
        running.open(ProductRoute(0L))
        // With a quantity of 1, the selling price below is for the whole product.
        type(R.string.quantity, "1")

        click(s(R.string.addComponent))
        running.waitUntilCurrent(IngredientsRoute::class)
        see("Sweet")
        // A component created from the picker comes back chosen: its quantity is asked for.
        nav { it.currentBackStackEntry!!.savedStateHandle.setComponentId(flour.id) }
        confirmQuantity("2")
        // 2 kg of flour at 50 makes 100.
        see(price(100.0))

        click(s(R.string.addComponent))
        see("Sweet")
        // The picker's only text field is its search, and typing part of the name narrows the list
        // to Sugar.
        compose.onNode(hasSetTextAction()).performTextInput("Sug")
        see("Sugar")
        click("Sugar")
        confirmQuantity("1")
        // 100 for the flour plus 1 × 20 for the sugar gives 120.
        see(s(R.string.ingredientsTotal, price(120.0)))

        // Tapping an ingredient row asks for its quantity again: 3 × 50 + 20 = 170.
        click("Flour")
        confirmQuantity("3")
        see(s(R.string.ingredientsTotal, price(170.0)))
        type(R.string.cost, "10")
        // With 10 in the cost field and no price typed, the total is raised by 10 %: 170 × 1.1 =
        // 187.
        see(s(R.string.sellingPrice, price(187.0)))

        // A long press selects the Sugar row, and the first top bar action after back then removes
        // it, leaving 150 × 1.1 = 165.
        compose.onNode(hasText("Sugar") and hasClickAction()).performTouchInput { longClick() }
        compose.waitForIdle()
        running.topBarIcon(1)
        see(s(R.string.sellingPrice, price(165.0)))
        assertEquals(0, running.count("Sugar"))
    }

    @Test
    fun calculationRowsAreAddedChangedAndDeletedEachPricedPerUnit() {
        running.start()
        val bread = bread()
        // isCopy false makes the editor update the stored product rather than create a new one.
        running.open(ProductRoute(bread.id, isCopy = false))
        see("Bread")
        // A unit costs (100 + 10) * 1.1 / 2 = 60.5.
        see(price(4 * 60.5))

        // A new row of 10 units costs 10 × 60.5 = 605.
        click(s(R.string.addCalculation))
        confirmQuantity("10")
        see(price(605.0))
        // Tapping a row's price reopens its quantity dialog: 20 × 60.5 = 1210.
        click(price(605.0))
        confirmQuantity("20")
        see(price(1210.0))

        inList(hasText(price(4 * 60.5)))
        // The bounds of the 242 row locate its delete button, which is the only clickable node
        // vertically inside the row and narrower than it; it is matched by id because it has no
        // text.
        val row = compose.onNode(hasText(price(4 * 60.5)) and hasClickAction()).fetchSemanticsNode().boundsInRoot
        val delete = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .single { it.boundsInRoot.top >= row.top && it.boundsInRoot.bottom <= row.bottom && it.boundsInRoot.width < row.width }
        compose.onNode(SemanticsMatcher("delete") { it.id == delete.id }).performClick()
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        // Of the rows 4 and 10 (changed to 20), only 20 remains once the 4 row is deleted and the
        // product is saved.
        assertEquals(listOf(20.0), io { products.getProduct(bread.id).calculations.map { it.quantity } })
    }

    @Test
    fun imageComesFromTheGalleryOrTheCameraOrIsRemovedAndIsKeptInTheImageFolder() {
        running.start()
        // A small file in the app's files folder, handed back as the gallery's pick.
        val picture = File(running.app.filesDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        running.open(ProductRoute(0L))
        type(R.string.name, "Cake")
        type(R.string.quantity, "1")
        pickUnit()
        // The folder where saved images must end up, as ImageStore reports it.
        val images = ImageStore(FileRepository(running.app)).imagesDir

        click(s(R.string.gallery))
        // The gallery request is answered OK, with the file's Uri as its data.
        running.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        click(s(R.string.camera))
        // The camera gets no data back, so the photo's target Uri is read from the request's
        // EXTRA_OUTPUT instead.
        val camera = running.answer(Activity.RESULT_OK, null)
        val photoUri = camera.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // The target is served through the app's FileProvider authority, not as a plain file Uri.
        assertEquals("ru.veldabex.telvitro.provider", photoUri.authority)
        // The image's delete icon is the clickable node right below the image label's buttons.
        running.clickIconBelow(s(R.string.camera))
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        // After the image is removed, the saved product has an empty image path.
        assertEquals("", io { products.searchProducts("Cake").single().image })

        running.open(ProductRoute(0L))
        type(R.string.name, "Pie")
        type(R.string.quantity, "1")
        pickUnit()
        click(s(R.string.gallery))
        running.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        // A gallery pick kept through save lives in the image folder: its parent is that folder
        // and the file exists.
        val image = File(io { products.searchProducts("Pie").single().image })
        assertEquals(images, image.parentFile)
        assertTrue(image.exists())
    }

    @Test
    fun anExistingProductLoadsIsEditedAndSavedAndIsDeleted() {
        running.start()
        val bread = bread(catalog("Breads"))
        running.open(ProductRoute(bread.id, isCopy = false))
        // Every stored field shows: the name, the description, the catalog's name, the ingredient
        // and the 2 × 50 = 100 total.
        listOf("Bread", "Rye", "Breads", "Flour", s(R.string.ingredientsTotal, price(100.0))).forEach { see(it) }

        // The field is cleared first, because typing appends to the loaded name.
        field(R.string.name).performTextClearance()
        type(R.string.name, "Black bread")
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        assertEquals("Black bread", io { products.getProduct(bread.id).name })

        running.open(ProductRoute(bread.id, isCopy = false))
        see("Black bread")
        // The second action icon (index 2, with back at 0) deletes the product and returns to the
        // main screen.
        running.topBarIcon(2)
        running.waitUntilCurrent(MainRoute::class)
        assertTrue(io { products.searchProducts("Black bread").isEmpty() })
    }

    @Test
    fun aCopyIsSavedAsANewProductWithItsOwnCalculationsAndTheOriginalIsUnchanged() {
        running.start()
        val bread = bread(catalog("Breads"))
        running.open(ProductRoute(bread.id, isCopy = true))
        see("Rye")
        field(R.string.name).performTextClearance()
        type(R.string.name, "Bread copy")
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)

        val copy = io { products.searchProducts("Bread copy").single() }
        // The original, reloaded, still equals the model read before the copy was made,
        // calculations included.
        assertEquals(bread, io { products.getProduct(bread.id) })
        assertNotEquals(bread.id, copy.id)
        assertEquals(listOf(4.0), copy.calculations.map { it.quantity })
        // The copy's one calculation keeps the quantity 4 but is a new row with its own id.
        assertNotEquals(bread.calculations.single().id, copy.calculations.single().id)
    }

    @Test
    fun pdfExportOffersSubscriptionsToAnUnpaidUser() {
        running.start()
        running.open(ProductRoute(bread().id, isCopy = false))
        see("Bread")
        // Without a subscription, the export icon opens the subscriptions screen instead of
        // exporting.
        running.topBarIcon(1)
        running.waitUntilCurrent(SubscriptionsRoute::class)
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun pdfExportOfAPaidUserWritesTheSheetAndHandsItToTheShareChooser() {
        // A yearly subscription expiring at Long.MAX_VALUE, so it does not run out during the
        // test.
        StoreBillingClient.setSubscription(StoreSubscription(StoreBillingClient.YEAR, "Year", "token", Long.MAX_VALUE))
        // Documents sit in the external storage, as on a device, so the FileProvider can share them.
        val storage = Files.createTempDirectory("storage")
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        running.start()
        // Registers an activity for ACTION_CHOOSER so the share chooser resolves and its start is
        // recorded.
        shadowOf(running.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_CHOOSER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } },
        )
        // A '/' in the title is written as '_', so the sheet stays in the documents folder.
        val half = bread().copy(name = "Bread 1/2").also { io { products.updateProduct(it) } }
        running.open(ProductRoute(half.id, isCopy = false))
        see("Bread 1/2")
        running.topBarIcon(1)
        see(s(R.string.pdfSettings))
        // OK in the PDF settings dialog starts the export.
        click(running.app.getString(android.R.string.ok))

        val file = File(FileRepository(running.app).telviTroDir, "Bread 1_2.pdf")
        // The file is written off the test thread, so the test waits until it has bytes and then
        // checks for the PDF header.
        compose.waitUntil(10_000) { file.length() > 0 }
        assertTrue(file.readText().startsWith("%PDF"))
        val chooser = shadowOf(running.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share intent wrapped in the chooser carries the PDF MIME type.
        val target = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", target.type)
    }

    @Test
    fun theEditorShowsTheAdBannerToAnUnpaidUserAndBackDiscardsAnUnsavedCameraPhoto() {
        running.start()
        running.open(ProductRoute(0L))
        // Without a subscription, the editor holds at least one ad banner view.
        assertTrue(running.banners().isNotEmpty())

        click(s(R.string.camera))
        val photoUri = running.answer(Activity.RESULT_OK, null).getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // The photo file exists in the app's cache folder, named by the Uri's last path segment,
        // as soon as the camera answers.
        val photo = File(FileRepository(running.app).cacheDir, photoUri.lastPathSegment!!)
        assertTrue(photo.exists())
        // Back goes through the dispatcher as the system key would, and leaving without saving
        // deletes the photo.
        running.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        running.waitUntilCurrent(MainRoute::class)
        assertFalse(photo.exists())
    }
}
