/*
 * Launches the app under Robolectric with native graphics on a 360 by 640 dp xhdpi screen, waits
 * for the start to settle, accepts analytics consent if it is asked for, then prints every text on
 * screen and writes a PNG of all windows. Text is gathered by walking the unmerged semantics tree
 * under each compose root. The image comes from the framework's global list of window root views,
 * each drawn onto one bitmap at its screen position.
 */
package ru.veldabex.telvitro

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.veldabex.telvitro.ui.MainActivity

/**
 * Starts the app as Android would (App, then MainActivity), lets the start run (answering the
 * consent sheet of a first launch), prints the text on screen and writes a screenshot. Run it with
 * the command in README.md.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // Granted before launch, so the start does not stop at a notification permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java)
        // The start is done when the splash shows a prompt or has given way to the next screen.
        val splashTitle = app.getString(R.string.splash_title)
        // Waits up to 15 seconds; waitUntil fails the run if neither condition holds by then.
        compose.waitUntil(15_000) { screenText().let { it.size > 2 || splashTitle !in it } }
        compose.waitForIdle()
        // On a first launch the start asks for analytics consent: the run allows it and goes on to
        // the main screen.
        val allow = app.getString(R.string.about_analytics_confirm)
        if (allow in screenText()) {
            compose.onNodeWithText(allow).performClick()
            val products = app.getString(R.string.main_products)
            compose.waitUntil(15_000) { products in screenText() }
            compose.waitForIdle()
        }

        println("Screen text:")
        screenText().forEach { println("  $it") }
        // The path is relative to the working directory, and mkdirs creates its folders when they
        // are missing.
        val file = File("target/screenshots/start.png").absoluteFile
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    private fun screenText(): List<String> =
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

    /**
     * A node's own text values come first, then its children's, depth first, so the list follows
     * tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }

    /** Every window on screen (the activity, then sheets and dialogs) drawn in order. */
    @Suppress("UNCHECKED_CAST")
    private fun screenshot(): Bitmap {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        // mViews is private, so isAccessible is set before it is read from the WindowManagerGlobal
        // instance.
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val root = views.first()
        // The bitmap takes the first view's size, so any later window reaching past it is clipped.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        views.forEach { view ->
            val at = IntArray(2).also(view::getLocationOnScreen)
            // Each window is moved to its screen position; save and restore keep one window's
            // shift from adding to the next.
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }
}
