/*
 * Exercises the component editor in the running app, on a fixed phone-sized screen where every
 * field is visible without scrolling. Tests reach the editor from the ingredients picker, the main
 * screen's list, or a direct route, then check the saved component in the database. The database
 * helpers use their own `DatabaseManager` and run on the IO dispatcher through `io`. UI helpers
 * find fields by their label and buttons by text plus a click action, then wait for Compose to go
 * idle. After each test the activity is closed and Coil's singleton image loader is reset, so
 * image loading starts fresh in the next test.
 */
package ru.veldabex.telvitro.screens

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.ProductRepository
import app.entity.CatalogType
import app.route.AboutRoute
import app.route.ComponentRoute
import app.route.IngredientsRoute
import app.route.MainRoute
import app.route.ProductRoute
import app.route.setCatalogId
import app.telvitro.model.CatalogModel
import app.telvitro.model.ComponentModel
import app.telvitro.model.IngredientComponent
import app.telvitro.model.ProductModel
import app.util.PriceFormatter
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import ru.veldabex.telvitro.R

/** The component editor and the component PDF, in the running app, on a phone's screen (the editor doesn't scroll). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class ComponentEditorTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val running = RunningApp(compose)
    /**
     * Created on first use, so this test's connection is opened only after `running.start()` in
     * the tests that touch the database.
     */
    private val manager by lazy { DatabaseManager(running.app) }
    private val components by lazy { ComponentRepository(manager) }
    private val products by lazy { ProductRepository(manager) }

    @After
    fun closeApp() {
        running.scenario.close()
        // Resets Coil's global image loader so the next test does not reuse one bound to the
        // closed activity.
        coil.Coil.reset()
    }

    @Before
    fun forgetFileProviderRoots() = running.forgetFileProviderRoots()

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun s(id: Int, vararg args: Any) = running.text(id, *args)

    private fun catalog(name: String) = io {
        // The id is read back by an exact name search, since `insertCatalog`'s return value is not
        // used.
        val catalogs = CatalogRepository(manager)
        catalogs.insertCatalog(CatalogModel(name, 0, CatalogType.COMPONENT, "", "", 0))
        catalogs.searchCatalogs(CatalogType.COMPONENT, name).single { it.name == name }.id
    }

    private fun flour(catalogId: Long = 0) = io {
        // A `catalogId` of 0 is the default argument here. The component is then searched again so
        // its generated id comes back with it.
        components.insertComponent(ComponentModel("Flour", 1.0, "kg", 50.0, "Rye", "", catalogId, 0))
        components.searchComponents("Flour").single()
    }

    private fun see(text: String) = running.waitForText(text)

    /**
     * Matches an editable node whose text includes the label, so the label identifies the field.
     */
    private fun field(label: Int) = compose.onNode(hasSetTextAction() and hasText(s(label)))

    private fun type(label: Int, value: String) = field(label).performTextInput(value)

    private fun click(text: String) {
        // Requiring a click action skips plain labels that carry the same text.
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }


    @Test
    fun aNewComponentIsSavedInItsCatalogAndChosenByThePickerThatOpenedIt() {
        running.start()
        val spices = catalog("Spices")
        val salts = catalog("Salts")
        // Opens the product editor, whose "add component" button leads to the ingredients picker.
        running.open(ProductRoute(0L))
        click(s(R.string.addComponent))
        running.waitUntilCurrent(IngredientsRoute::class)
        see("Spices")
        click("Spices")
        // The picker now shows the opened catalog as "../Spices".
        see("../Spices")
        click(s(R.string.createComponent))
        running.waitUntilCurrent(ComponentRoute::class)
        // The editor opened from inside Spices starts with that catalog selected.
        see("Spices")

        type(R.string.quantity, "2")
        running.pickUnit("kg")
        type(R.string.component_price, "30")
        type(R.string.description, "Sea")
        type(R.string.name, "Salt")
        // The catalog picker's answer, as it hands it back, reaches the editor when it is in view again.
        running.open(AboutRoute.INSTANCE)
        running.scenario.onActivity {
            // `setCatalogId` stores the picked catalog in the editor's saved state, and
            // `popBackStack` returns to the editor, as the catalog picker would.
            running.navController(it).apply { previousBackStackEntry!!.savedStateHandle.setCatalogId(salts); popBackStack() }
        }
        see("Salts")
        compose.onNode(hasText(s(R.string.save)) and hasClickAction()).performClick()

        // Back in the picker, the new component is chosen: its quantity is asked for. The picker
        // comes back while its dialog opens, so the test waits on the app, not on Compose.
        running.settle { running.isCurrent(IngredientsRoute::class) }
        see(s(R.string.quantity))
        // The component was saved with every typed value and the catalog chosen last.
        val salt = io { components.searchComponents("Salt").single() }
        // Comparing one list shows every differing field in a single failure message.
        assertEquals(listOf("Salt", 2.0, "kg", 30.0, "Sea", salts), listOf(salt.name, salt.quantity, salt.unit, salt.price, salt.description, salt.catalogId))
        // The catalog the editor started in was replaced, not kept.
        assertNotEquals(spices, salt.catalogId)
    }

    @Test
    @Config(qualifiers = "w732dp-h412dp-land")
    fun theAddButtonOpensTheEditorOnALandscapeScreenTooShortForAllItsFields() {
        running.start()
        flour()
        click(s(R.string.main_components))
        // The page has loaded its list, and with it begun to hear the add button.
        see("Flour")
        // The add button: the lowest button on the screen, then the rightmost.
        val add = compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).fetchSemanticsNodes()
            .maxWith(compareBy({ it.boundsInRoot.bottom }, { it.boundsInRoot.right }))
        // The button is matched by its semantics id, since it may carry no text.
        compose.onNode(SemanticsMatcher("node ${add.id}") { it.id == add.id }).performClick()
        running.waitUntilCurrent(ComponentRoute::class)
        // The description field is found, so the editor opened on the short landscape screen.
        see(s(R.string.description))
    }

    @Test
    fun anExistingComponentLoadsItsNewPriceReachesItsProductsAndItIsDeleted() {
        running.start()
        val flour = flour(catalog("Flours"))
        // "Bread" uses 2.0 of the component, so its ingredient total follows the component's
        // price.
        io { products.saveProduct(ProductModel("Bread", 1.0, "pcs", 0.0, 0.0, "", "", 0, listOf(IngredientComponent(flour, 2.0)), emptyList(), 0)) }
        running.open(ComponentRoute(flour.id, copy = false))
        // Name, description, catalog, unit and price are all loaded into the editor.
        listOf("Flour", "Rye", "Flours", "kg", "50").forEach { see(it) }

        // The field is cleared first, or the typed "60" would be added to the existing "50".
        field(R.string.component_price).performTextClearance()
        type(R.string.component_price, "60")
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        assertEquals(60.0, io { components.getComponent(flour.id).price }, 0.0)
        running.open(ProductRoute(io { products.searchProducts("Bread").single().id }, isCopy = false))
        // The new price reaches the product: 2.0 × 60 gives a total of 120.
        see(s(R.string.ingredientsTotal, PriceFormatter.formatWithCurrency(120.0)))

        running.open(ComponentRoute(flour.id, copy = false))
        see("Rye")
        // The third top-bar icon deletes the component, after which the app returns to the product
        // route.
        running.topBarIcon(2)
        running.waitUntilCurrent(ProductRoute::class)
        assertTrue(io { components.searchComponents("Flour").isEmpty() })
    }

    @Test
    fun copyFromTheMainScreensSelectionSavesANewComponentAndLeavesTheOriginal() {
        running.start()
        val flour = flour()
        click(s(R.string.main_components))
        see("Flour")
        // A long press selects the component on the main screen, which brings up the selection
        // icons.
        compose.onNode(hasText("Flour") and hasClickAction()).performTouchInput { longClick() }
        compose.waitForIdle()
        running.topBarIcon(1) // close, copy, move, delete
        running.waitUntilCurrent(ComponentRoute::class)
        see("Rye")
        field(R.string.name).performTextClearance()
        type(R.string.name, "Flour copy")
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        // The components list shows the new component beside the original.
        see("Flour copy")

        val copy = io { components.searchComponents("Flour copy").single() }
        assertNotEquals(flour.id, copy.id)
        // The original is unchanged in the database.
        assertEquals(flour, io { components.getComponent(flour.id) })
        // The copy matches the original in every field except its name and id.
        assertEquals(flour.copy(name = "Flour copy", id = copy.id), copy)
    }

    @Test
    fun aBlankNameIsRefusedAndTheImageComesFromTheGalleryOrTheCameraOrIsRemoved() {
        running.start()
        // A three-byte file is enough for the gallery pick; its contents are never read back.
        val picture = File(running.app.filesDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        running.open(ComponentRoute(0L))
        // Saving with an empty name must leave the editor on screen with an error on the name
        // field.
        click(s(R.string.save))
        field(R.string.name).assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        assertTrue(running.isCurrent(ComponentRoute::class))
        type(R.string.name, "Salt")
        type(R.string.quantity, "1")
        running.pickUnit("kg")
        type(R.string.component_price, "5")

        click(s(R.string.camera))
        // The camera is answered with no data. The photo's location is the `EXTRA_OUTPUT` URI of
        // the intent the editor started.
        val photoUri = running.answer(Activity.RESULT_OK, null).getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // The photo file is looked up in the app's cache folder by the URI's last path segment.
        val photo = File(FileRepository(running.app).cacheDir, photoUri.lastPathSegment!!)
        assertTrue(photo.exists())
        // The image's delete icon is the clickable node right below the image buttons.
        running.clickIconBelow(s(R.string.camera))
        // Removing the image deletes the camera file from the cache.
        assertFalse(photo.exists())

        click(s(R.string.gallery))
        running.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        click(s(R.string.save))
        running.waitUntilCurrent(MainRoute::class)
        val image = File(io { components.searchComponents("Salt").single().image })
        // The picked image is copied into the image store's folder, and the component stores that
        // copy's path.
        assertEquals(ImageStore(FileRepository(running.app)).imagesDir, image.parentFile)
        assertTrue(image.exists())
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun thePdfIsExportedWithItsOptionsAndHandedToTheShareChooserUnderTheAdBanner() {
        // Documents sit in the external storage, as on a device, so the FileProvider can share them.
        val storage = Files.createTempDirectory("storage")
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        running.start()
        // Without a resolvable chooser activity, the share could not be started under Robolectric.
        shadowOf(running.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_CHOOSER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } },
        )
        running.open(ComponentRoute(flour().id, copy = false))
        see("Rye")
        // The editor shows at least one ad banner.
        assertTrue(running.banners().isNotEmpty())

        // The second top-bar icon opens the PDF options dialog.
        running.topBarIcon(1)
        see(s(R.string.pdfSettings))
        // The option's text appears more than once; the last clickable match is the option itself.
        compose.onAllNodes(hasText(s(R.string.pdfShowDescription)) and hasClickAction()).onLast().performClick()
        click(running.app.getString(android.R.string.ok))

        val file = File(FileRepository(running.app).telviTroDir, "Flour.pdf")
        // The export writes the file asynchronously, so the test waits up to ten seconds for it to
        // be non-empty.
        compose.waitUntil(10_000) { file.length() > 0 }
        assertTrue(file.readText().startsWith("%PDF"))
        // The chooser's wrapped intent shares the file as a PDF.
        val target = shadowOf(running.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", target.type)
    }
}
