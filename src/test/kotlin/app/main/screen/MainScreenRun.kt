/*
 * Seeds rows through the same repositories the app uses, launches MainActivity with
 * ActivityScenario, and offers finders, waits and clicks over the Compose semantics tree. launch
 * must come before the screen calls: it sets scenario, waits for the products tab, and only then
 * adds the extra destinations to the app's NavController, which it finds by reflection from the
 * activity's Back callbacks. buttons groups node tops into bands of 20 pixels before sorting by
 * left, so tops 101 and 118 form one row and 125 starts the next. close ends the scenario and
 * resets Coil so the next test starts fresh.
 */
package app.main.screen

import android.Manifest
import android.content.Context
import android.os.Bundle
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.data.AppState
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.PreferenceStorage
import app.data.ProductRepository
import app.entity.CatalogType
import app.route.AboutRoute
import app.route.BackupRoute
import app.route.CatalogCreateRoute
import app.route.CatalogListRoute
import app.route.ComponentRoute
import app.route.FaqRoute
import app.route.ProductRoute
import app.route.SettingsRoute
import app.route.SubscriptionsRoute
import app.route.UnitsRoute
import app.telvitro.model.CalculationModel
import app.telvitro.model.CatalogModel
import app.telvitro.model.ComponentModel
import app.telvitro.model.ProductModel
import coil.Coil
import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import ru.veldabex.telvitro.App
import ru.veldabex.telvitro.R
import ru.veldabex.telvitro.navigation.model.CatalogInfoModel
import ru.veldabex.telvitro.ui.MainActivity

/**
 * Runs the real app up to its main screen for the tests: data put in the database beforehand, the
 * start's prompts answered, and the routes whose screens come with later issues registered as
 * empty screens, so that a test can read from the back stack where the app asked to go.
 */
class MainScreenRun(private val compose: ComposeTestRule) {
    /**
     * The application instance that Robolectric builds from the manifest, cast to the app's own
     * class.
     */
    val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * The same preferences file the app reads, so tests can seed state before launch and check it
     * afterwards.
     */
    val storage = PreferenceStorage(app.getSharedPreferences("settings", Context.MODE_PRIVATE))
    private val database = DatabaseManager(app)
    val catalogs = CatalogRepository(database)
    val products = ProductRepository(database)
    val components = ComponentRepository(database)
    /**
     * Set only by launch. close checks it, so a test that never launched can still close.
     */
    lateinit var scenario: ActivityScenario<MainActivity>

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    /** Database work, off the main thread as Room asks. */
    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * insertCatalog returns no id, so the row is found again by exact name. Names must be unique
     * per type, or single throws.
     */
    fun catalog(name: String, type: CatalogType, parentId: Long = 0, description: String = ""): Long = io {
        catalogs.insertCatalog(CatalogModel(name, parentId, type, description, "", 0))
        catalogs.searchCatalogs(type, name).single { it.name == name }.id
    }

    /**
     * Every product gets an amount of 2.0 in pcs and no ingredients, so the lists show "2.0 pcs"
     * for it.
     */
    fun product(name: String, catalogId: Long = 0, description: String = "", calculations: List<Double> = emptyList()): Long = io {
        products.saveProduct(
            ProductModel(name, 2.0, "pcs", 30.0, 0.0, description, "", catalogId, emptyList(), calculations.map { CalculationModel(it) }, 0)
        )
        products.searchProducts(name).single { it.name == name }.id
    }

    /**
     * Components get an amount of 1.0 kg and a price of 50.0, and are found by exact name like the
     * other rows.
     */
    fun component(name: String, catalogId: Long = 0, description: String = ""): Long = io {
        components.insertComponent(ComponentModel(name, 1.0, "kg", 50.0, description, "", catalogId, 0))
        components.searchComponents(name).single { it.name == name }.id
    }

    /** Starts the app as a second launch would (no consent sheet) and waits for the main screen. */
    fun launch(): MainScreenRun {
        AppState(storage).setFirstLaunch(false)
        // Granted before start, so the app already holds the notification permission when it asks
        // for it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The extra destinations are added only after the main screen shows, because by then the
        // NavController and its graph exist.
        waitFor(text(R.string.main_products))
        // This must run before any navigation to these routes, or navigate would find no
        // destination for them.
        scenario.onActivity { registerLaterScreens(navController(it)) }
        compose.waitForIdle()
        return this
    }

    /**
     * Gives the list pages, shown again after another screen, time to listen again: a floating or
     * toolbar button pressed before then is not heard.
     */
    fun settle() {
        Thread.sleep(500)
        compose.waitForIdle()
    }

    /** Closes the app and drops the image loader that it made, which would outlive it. */
    fun close() {
        if (::scenario.isInitialized) scenario.close()
        Coil.reset()
    }

    /**
     * Counts matching nodes in the merged semantics tree. substring allows a partial match, such
     * as one line of the release notes.
     */
    fun count(value: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(value, substring = substring)).fetchSemanticsNodes().size

    /**
     * waitUntil throws a timeout after 10 seconds if the text never appears.
     */
    fun waitFor(value: String, substring: Boolean = false) = compose.waitUntil(10_000) { count(value, substring) > 0 }

    fun waitForGone(value: String) = compose.waitUntil(10_000) { count(value) == 0 }

    /** The buttons on screen (icon buttons and floating buttons), top to bottom, then left to right. */
    fun buttons(): List<SemanticsNode> =
        compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).fetchSemanticsNodes()
            .sortedWith(compareBy<SemanticsNode>({ it.boundsInRoot.top.toInt() / 20 }, { it.boundsInRoot.left }))

    /** Clicks a node as its click action does, wherever it is drawn. */
    fun click(node: SemanticsNode) = compose.runOnUiThread {
        // Invokes the action directly instead of sending a touch, so a button that is covered or
        // off screen still responds. The !! throws for a node that has no click action.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    fun navController(): NavHostController {
        var controller: NavHostController? = null
        // onActivity runs the block on the main thread and returns only after it, so the
        // controller is already set when it is read.
        scenario.onActivity { controller = navController(it) }
        return controller!!
    }

    fun <T> onActivity(block: (MainActivity) -> T): T {
        var result: T? = null
        scenario.onActivity { result = block(it) }
        // The cast is unchecked because T may itself be a nullable type.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The app's NavController, found from the Back callbacks that the activity holds. */
    private fun navController(activity: MainActivity): NavHostController {
        // Reads the dispatcher's private callback list by reflection. A NavHost adds a Back
        // callback that refers to its controller, either directly or a few objects down.
        // firstNotNullOf throws if no callback leads to a controller.
        val field = OnBackPressedDispatcher::class.java.getDeclaredField("onBackPressedCallbacks").apply { isAccessible = true }
        return (field.get(activity.onBackPressedDispatcher) as Iterable<*>).firstNotNullOf { find(it, 4) }
    }

    /** A NavHostController held by the object, or by what it holds, up to depth levels down. */
    private fun find(value: Any?, depth: Int): NavHostController? {
        // The walk stops at null, at depth 0 and at JDK classes. This keeps it inside app and
        // library objects and makes it end even when objects refer to each other.
        if (value is NavHostController) return value
        if (value == null || depth == 0 || value.javaClass.name.startsWith("java.")) return null
        // Looks at the fields of the class and every superclass, skipping static and primitive
        // ones. A field that cannot be opened or read yields null, and the next field is tried.
        return generateSequence<Class<*>>(value.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
            .firstNotNullOfOrNull { field -> runCatching { field.isAccessible = true; find(field.get(value), depth - 1) }.getOrNull() }
    }

    private fun registerLaterScreens(navController: NavHostController) {
        // Both the plain and the nullable CatalogInfoModel types are mapped, because route
        // properties of either type need a NavType to be built.
        val catalogInfo = mapOf(typeOf<CatalogInfoModel>() to CatalogInfoType(false), typeOf<CatalogInfoModel?>() to CatalogInfoType(true))
        // createGraph needs a start destination. addAll then moves each destination out of this
        // graph into the app's own graph, so having UnitsRoute as the start has no further effect.
        val later = navController.createGraph(startDestination = UnitsRoute.INSTANCE) {
            composable<UnitsRoute> { }
            composable<BackupRoute> { }
            composable<SubscriptionsRoute> { }
            composable<SettingsRoute> { }
            composable<FaqRoute> { }
            composable<AboutRoute> { }
            composable<ProductRoute> { }
            composable<ComponentRoute> { }
            composable<CatalogListRoute>(typeMap = catalogInfo) { }
            composable<CatalogCreateRoute>(typeMap = catalogInfo) { }
        }
        navController.graph.addAll(later)
    }

    /** Carries a catalog's type and parent id in a route, for the empty screens above. */
    private class CatalogInfoType(nullable: Boolean) : NavType<CatalogInfoModel?>(nullable) {
        /**
         * The value is stored in the bundle as its string form and parsed back on read; a missing
         * key gives null.
         */
        override fun get(bundle: Bundle, key: String) = bundle.getString(key)?.let(::parseValue)
        override fun put(bundle: Bundle, key: String, value: CatalogInfoModel?) = bundle.putString(key, value?.let(::serializeAsValue))
        /**
         * The string "null" stands for no value. Otherwise the text is the type and the parent id
         * split at the colon, so "PRODUCT:7" becomes CatalogInfoModel(PRODUCT, 7) and serializes
         * back the same way. A value without a colon throws.
         */
        override fun parseValue(value: String) = if (value == "null") null else
            value.split(':').let { (type, parentId) -> CatalogInfoModel(CatalogType.valueOf(type), parentId.toLong()) }
        override fun serializeAsValue(value: CatalogInfoModel?) = value?.let { "${it.type}:${it.parentId}" } ?: "null"
    }
}
