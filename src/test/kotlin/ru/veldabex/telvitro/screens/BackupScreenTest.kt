/*
 * Drives the local half of the backup screen in the running app: saving a backup, sharing one,
 * restoring from a picked file and switching the weekly backup. Results are checked in the backup
 * directory, in the intents the screen starts, in the database read back over a separate
 * connection, and in WorkManager's state for the unique work "LocalBackupWorker". `answer` stands
 * in for the activity the screen started for a result: it takes the pending request and delivers
 * the given result to the screen's activity. `running.settle` polls app state between UI steps so
 * the assertions see finished work.
 */
package ru.veldabex.telvitro.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.PowerManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.backup.BackupManager
import app.data.AppState
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.ProductRepository
import app.data.SettingsRepository
import app.route.BackupRoute
import app.telvitro.model.ProductModel
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import ru.veldabex.telvitro.R

/** The local half of the backup screen, in the running app. */
@RunWith(RobolectricTestRunner::class)
class BackupScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val running = RunningApp(compose)
    private val app = running.app
    /**
     * Reads the same storage the running app writes, so switch changes can be observed directly.
     */
    private val settings = SettingsRepository(running.storage)
    private val files = FileRepository(app)

    private fun openBackup(vararg shown: String) {
        running.startAndOpen(BackupRoute.INSTANCE, *shown)
        running.waitForText(running.text(R.string.local_backup))
    }

    private fun click(id: Int) = compose.onNodeWithText(running.text(id)).performClick()

    private fun waitForMessage(id: Int) = running.waitForText(running.text(id))

    private fun backups() = files.telviTroDir.listFiles().orEmpty().filter { it.name.endsWith(".zip") }

    /** Answers the activity the screen started for a result. */
    private fun answer(resultCode: Int, data: Intent?): Intent {
        var started: Intent? = null
        // `onActivity` runs on the main thread, so the intent is carried out through a local
        // variable.
        running.scenario.onActivity {
            // Taking the request removes it from the queue; `receiveResult` then hands the result
            // back to the screen as if the started activity had finished.
            val request = shadowOf(it).nextStartedActivityForResult
            started = request.intent
            shadowOf(it).receiveResult(request.intent, resultCode, data)
        }
        // Fails the test if the screen started no activity for a result.
        return started!!
    }

    private fun localWork() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("LocalBackupWorker").get().map { it.state }

    @Test
    fun savingALocalBackupShowsWhereAndSaysItIsSaved() {
        openBackup()
        // The screen shows the backup folder's path.
        assertTrue(running.count(files.telviTroDir.path) > 0)
        // Zips left from earlier steps are removed so `single()` below counts only the one just
        // saved.
        backups().forEach { it.delete() }

        click(R.string.save_backup)

        waitForMessage(R.string.backup_created)
        val zip = backups().single()
        // A valid backup contains the database under the entry name `main_database.db`.
        assertTrue(ZipFile(zip).use { it.getEntry("main_database.db") != null })
    }

    @Test
    fun sharingSendsTheBackupThroughTheChooser() {
        // As on a device, the public Documents folder is inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).parentFile!!.toPath()
        )
        openBackup()

        click(R.string.share_backup)
        // Waits until the share has started an activity; `peek` leaves it queued for the next
        // line.
        running.settle { shadowOf(app).peekNextStartedActivity() != null }

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream is shared through the app's content provider, whose authority is the package
        // name followed by ".provider".
        assertEquals("${app.packageName}.provider", uri.authority)
        // The URI is passed as the failure message so a mismatch shows it.
        assertTrue(uri.toString(), uri.lastPathSegment!!.endsWith(".zip"))
    }

    private fun product(products: ProductRepository, name: String) =
        products.saveProduct(ProductModel(name, 1.0, "pcs", 0.0, 0.0, "", "", 0, emptyList(), emptyList(), 0))

    /**
     * Opens a new connection on each call, so it sees what the restore wrote.
     */
    private fun productNames() = runBlocking(Dispatchers.IO) { ProductRepository(DatabaseManager(app)).getAllProducts().map { it.name } }

    @Test
    fun restoringAChosenZipBringsBackItsData() {
        // A backup made before "Later" was added.
        val zip = runBlocking(Dispatchers.IO) {
            // This test's own connection builds the backup before the app starts.
            val database = DatabaseManager(app)
            val products = ProductRepository(database)
            product(products, "Pie")
            // The saved zip is copied outside the backup folder, into `picked`, as a file the user
            // might choose. `copyTo` creates the missing parent folder.
            val backup = BackupManager(database, files, ImageStore(files), products, ComponentRepository(database), CatalogRepository(database))
                .saveLocalBackup()!!.copyTo(File(app.filesDir, "picked/backup.zip"))
            // Added only after the copy, so a correct restore must make "Later" disappear.
            product(products, "Later")
            // The test's connection is closed before the app opens the same database.
            database.closeDatabase()
            backup
        }
        // Waits until both products are shown, proving "Later" exists before the restore.
        openBackup("Pie", "Later")

        click(R.string.restore_backup)
        // The returned intent is the one the screen started for the file picker; it must arrive
        // wrapped in a chooser.
        val picker = answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(zip)))

        assertEquals(Intent.ACTION_CHOOSER, picker.action)
        waitForMessage(R.string.backup_restored)
        assertEquals(listOf("Pie"), productNames())
    }

    @Test
    fun aFileThatIsNotABackupIsRefusedWithItsMessage() {
        // It has a zip name but plain text content, so only the content can reject it.
        val notes = File(app.filesDir, "notes.zip").apply { writeText("not a backup") }
        openBackup()

        click(R.string.restore_backup)
        answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))

        waitForMessage(R.string.backup_restore_failed)
    }

    @Test
    fun weeklyBackupIsStoredAndScheduledAndAsksAboutTheBatteryUntilToldNotTo() {
        openBackup()

        click(R.string.save_backup_every_week)
        // Waits until the switch's new value is stored before checking the dialog and the
        // scheduled work.
        running.settle { settings.isLocalEveryWeek }
        running.waitForText(running.text(R.string.battery_title))
        // Turning the weekly backup on enqueues exactly one work item.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), localWork())

        click(R.string.battery_dont_ask)
        // "Don't ask" turns off the battery prompt flag in the app's stored state.
        assertFalse(AppState(running.storage).isBatteryOptimizationEnabled)

        click(R.string.save_backup_every_week)
        running.settle { !settings.isLocalEveryWeek }
        // Turning the switch off cancels the weekly work; every item recorded under the name must
        // reach `CANCELLED`.
        running.settle { localWork().all { it == WorkInfo.State.CANCELLED } }
        click(R.string.save_backup_every_week)
        running.settle { settings.isLocalEveryWeek }
        // On the second switch-on the battery dialog no longer appears, because the user declined
        // to be asked.
        assertEquals(0, running.count(running.text(R.string.battery_title)))
    }

    @Test
    fun anExemptAppIsNotAskedAboutTheBattery() {
        val power = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Robolectric reports the app as already exempt from battery optimizations, so the screen
        // has nothing to ask.
        shadowOf(power).setIgnoringBatteryOptimizations(app.packageName, true)
        openBackup()

        click(R.string.save_backup_every_week)
        running.settle { settings.isLocalEveryWeek }

        // No node with the battery title exists at all.
        assertEquals(0, compose.onAllNodes(hasText(running.text(R.string.battery_title))).fetchSemanticsNodes().size)
    }
}
