/*
 * Wraps one launched MainActivity for Robolectric screen tests. start launches the activity and
 * waits for the main screen, open and isCurrent reach the app's NavController by reflection, and
 * the other helpers find, tap and read Compose nodes by text, position or semantics id. start must
 * run before anything that touches scenario, since that field is lateinit. Most waits poll through
 * the ComposeTestRule with 10 second limits. settle and showsNow instead drive the main looper and
 * read semantics themselves, for screens that never go idle.
 */
package ru.veldabex.telvitro.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.yandex.mobile.ads.banner.BannerAdView
import android.os.Looper
import java.time.Duration
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.data.AppState
import app.data.PreferenceStorage
import app.route.MainRoute
import org.robolectric.Shadows.shadowOf
import ru.veldabex.telvitro.App
import ru.veldabex.telvitro.R
import ru.veldabex.telvitro.ui.MainActivity
import kotlin.reflect.KClass

/**
 * The real App and MainActivity, started past the splash to the main screen, from where a test
 * opens its screen as the drawer would: through the app's NavController.
 */
class RunningApp(private val compose: ComposeTestRule) {
    val app: App = ApplicationProvider.getApplicationContext()
    /**
     * Preferences under the name "settings", written through AppState before launch.
     */
    val storage = PreferenceStorage(app.getSharedPreferences("settings", Context.MODE_PRIVATE))
    /**
     * Set by start; reading it before start throws UninitializedPropertyAccessException.
     */
    lateinit var scenario: ActivityScenario<MainActivity>

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    /**
     * A substring match, so a longer text that contains the value also counts; zero means the
     * value is not shown.
     */
    fun count(value: String) =
        compose.onAllNodes(hasText(value, substring = true)).fetchSemanticsNodes().size

    fun waitForText(value: String) = compose.waitUntil(10_000) { count(value) > 0 }

    /**
     * Waits for the app's background work without asking Compose, letting the main thread run
     * what it posts and the frames it asks for; then a little longer for what follows from it.
     */
    fun settle(condition: () -> Boolean) {
        // A limit of 10 seconds of wall time, checked on every pass, so a condition that never
        // holds fails with the check's message.
        val end = System.currentTimeMillis() + 10_000
        // Twenty passes in which the condition holds must be seen, not necessarily in a row; at 16
        // ms of real sleep each, that is at least 320 ms.
        var after = 20
        while (after > 0) {
            check(System.currentTimeMillis() < end) { "The app did not settle" }
            // Runs the main looper's work queued for 16 ms of shadow time and advances Compose's
            // clock by one frame, then sleeps so background threads progress in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            compose.mainClock.advanceTimeByFrame()
            Thread.sleep(16)
            if (condition()) after--
        }
    }

    /** Starts the app (not its first launch) and waits until the main screen is current. */
    fun start(): RunningApp {
        // Written before launch, so the app starts as on a later run.
        AppState(storage).setFirstLaunch(false)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Both conditions must hold: the splash title is gone and MainRoute is current on the
        // NavController.
        compose.waitUntil(10_000) { count(text(R.string.splash_title)) == 0 && isCurrent(MainRoute::class) }
        return this
    }

    /** Taps the top bar's back arrow: the clickable node highest up, then leftmost, on the screen. */
    fun clickBackArrow() = clickFirst(compose.onAllNodes(hasClickAction()).fetchSemanticsNodes())

    /** Taps the first clickable node below a text: an icon button that has no words of its own. */
    fun clickIconBelow(value: String) {
        // The text's bottom edge: only clickable nodes starting at or below it are candidates.
        val above = compose.onNode(hasText(value)).fetchSemanticsNode().boundsInRoot.bottom
        clickFirst(compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { it.boundsInRoot.top >= above })
    }

    /** Of the nodes on the screen (those scrolled out of it have empty bounds), the highest. */
    private fun clickFirst(nodes: List<SemanticsNode>) {
        // minWith throws when no candidate is on screen; nodes with the same top are ordered by
        // their left edge.
        val first = nodes.filter { !it.boundsInRoot.isEmpty }.minWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))
        // Matched by semantics id, because icon buttons carry no text to match.
        compose.onNode(SemanticsMatcher("node ${first.id}") { it.id == first.id }).performClick()
        compose.waitForIdle()
    }

    /** FileProvider keeps its roots from the first call, which are another test's folders. */
    fun forgetFileProviderRoots() {
        // A private static field of FileProvider, reached by reflection; clearing it makes the
        // next lookup build the roots for this test's folders.
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
    }

    fun waitUntilCurrent(route: KClass<*>) = compose.waitUntil(10_000) { isCurrent(route) }

    fun pickUnit(unit: String) {
        // Opens the unit dropdown by its label, then taps the clickable entry with that unit's
        // name.
        compose.onNode(hasText(text(R.string.unit))).performClick()
        compose.onNode(hasText(unit) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    /** The top bar's icons, left to right: back, then the screen's actions. */
    fun topBarIcon(index: Int) {
        val nodes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().filter { !it.boundsInRoot.isEmpty }
        val top = nodes.minOf { it.boundsInRoot.top }
        // The nodes sharing the smallest top form the bar, and index 0 is back; an index past the
        // bar's icons throws. There is no waitForIdle here, so callers wait themselves.
        val node = nodes.filter { it.boundsInRoot.top == top }.sortedBy { it.boundsInRoot.left }[index]
        compose.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }).performClick()
    }

    /** Answers the activity the screen started for a result, as the gallery or the camera would. */
    fun answer(result: Int, data: Intent?): Intent {
        var started: Intent? = null
        scenario.onActivity {
            // Takes the activity's oldest pending start-for-result request; its intent is returned
            // so tests can read extras such as EXTRA_OUTPUT.
            val request = shadowOf(it).nextStartedActivityForResult
            started = request.intent
            // Delivers the result and data as if the started activity had finished.
            shadowOf(it).receiveResult(request.intent, result, data)
        }
        compose.waitForIdle()
        return started!!
    }

    /**
     * Whether the screen shows this text now, read from the compose view without waiting for
     * Compose to be idle, which a screen that keeps animating never is. State that background
     * threads wrote is handed to Compose for the next frame, as waiting for idle would.
     */
    fun showsNow(value: String): Boolean {
        var shown = false
        scenario.onActivity { activity ->
            Snapshot.sendApplyNotifications()
            fun texts(node: SemanticsNode): List<String> =
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
            // Every Compose root in the window's view tree is searched; texts walks the unmerged
            // semantics depth first, gathering each node's Text entries, and a substring match
            // counts.
            shown = views(activity.window.decorView).filterIsInstance<ViewRootForTest>()
                .any { root -> texts(root.semanticsOwner.unmergedRootSemanticsNode).any { value in it } }
        }
        return shown
    }

    /** The screen as the activity draws it, in window pixels. */
    fun screen(): Bitmap {
        lateinit var screen: Bitmap
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // A bitmap the size of the decor view, into which view.draw paints the window.
            screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply { view.draw(Canvas(this)) }
        }
        return screen
    }

    /** The ad banners in the activity's views. */
    fun banners(): List<View> {
        // Filled inside onActivity, which runs the block on the main thread and returns only after
        // it has run.
        var found = emptyList<View>()
        scenario.onActivity { found = views(it.window.decorView).filterIsInstance<BannerAdView>() }
        return found
    }

    /** A view and all the views inside it. */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Starts the app and opens a screen once the main screen has shown its list (these names in
     * it): a screen that closes the database, as the backup screen does, fails a list still
     * loading from it.
     */
    fun startAndOpen(route: Any, vararg shown: String) {
        // settle needs every name shown on 20 passes; with no names, it simply runs 20 passes.
        start().settle { shown.all(::showsNow) }
        open(route)
    }

    fun open(route: Any) {
        // Navigates with a route object, as the app's typed routes take.
        scenario.onActivity { navController(it).navigate(route) }
        compose.waitForIdle()
    }

    fun isCurrent(route: KClass<*>): Boolean {
        var current = false
        // hasRoute compares the destination with the route class, and a null destination counts as
        // not current.
        scenario.onActivity { current = navController(it).currentDestination?.hasRoute(route) == true }
        return current
    }

    /**
     * The NavController that AppScreen remembers, found through the lifecycle observer it adds to
     * the activity.
     */
    fun navController(activity: MainActivity): NavController {
        // A private map inside LifecycleRegistry that holds the observers as its keys; it is
        // iterated as map entries.
        val field = LifecycleRegistry::class.java.getDeclaredField("observerMap")
        field.isAccessible = true
        val observers = (field.get(activity.lifecycle) as Iterable<*>).map { (it as Map.Entry<*, *>).key!! }
        // The first observer that has a field of NavController type supplies the controller;
        // firstNotNullOf throws if none has one.
        return observers.firstNotNullOf { observer ->
            observer.javaClass.declaredFields.firstOrNull { NavController::class.java.isAssignableFrom(it.type) }
                ?.let { it.isAccessible = true; it.get(observer) as NavController }
        }
    }
}
