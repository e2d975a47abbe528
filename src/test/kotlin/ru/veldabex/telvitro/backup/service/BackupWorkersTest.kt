/*
 * Runs the backup workers and the review-reset worker directly under Robolectric and checks their
 * results, the files they leave, what reaches the Drive server and the notifications they post.
 * Each test instance starts its own Drive server, and `setUp` publishes that server's URL through
 * the `drive.rootUrl` system property before anything signs in or runs. A test first seeds state
 * (a product, a Google sign-in, a server limit), then runs one worker to completion with `run`,
 * then inspects the outcome. `tearDown` revokes the sign-in on the main looper, clears the
 * property and only then closes the server.
 */
package ru.veldabex.telvitro.backup.service

import android.Manifest
import android.accounts.AccountManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.TestWorkerBuilder
import app.data.AppState
import app.data.DatabaseManager
import app.data.ProductRepository
import app.telvitro.model.ProductModel
import app.data.FileRepository
import app.data.PreferenceStorage
import app.device.DeviceContext
import app.drive.DriveAuth
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.veldabex.telvitro.R
import ru.veldabex.telvitro.main.util.ReviewResetWorker
import standin.drive.DriveStandInServer

/** The workers as WorkManager runs them, in the running app. */
@RunWith(RobolectricTestRunner::class)
class BackupWorkersTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Started when the test instance is built, so every test gets a fresh server with no stored
     * files and no limit.
     */
    private val server = DriveStandInServer().start()
    private val auth = DriveAuth(DeviceContext(app))

    @Before
    fun setUp() {
        // The property is set before any sign-in or worker runs, and `tearDown` clears it again.
        System.setProperty("drive.rootUrl", server.rootUrl)
        // The Drive tests read the posted notifications, so the app is granted the notification
        // permission up front.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // `launch` only queues the revoke on the main dispatcher; the looper is idled next so it
        // has run before the server closes.
        CoroutineScope(Dispatchers.Main).launch { auth.revokeAccess() }
        shadowOf(Looper.getMainLooper()).idle()
        // Cleared after the revoke has run, so the revoke still sees this test's server URL.
        System.clearProperty("drive.rootUrl")
        server.close()
    }

    // The account chooser answers the sign-in intent; the answer arrives on the main thread.
    private fun signIn(email: String) {
        CoroutineScope(Dispatchers.Main).launch {
            auth.handleSignInResult(Intent(auth.signInIntent).putExtra(AccountManager.KEY_ACCOUNT_NAME, email))
        }
        // Without draining the main looper the launched sign-in would not have run yet when the
        // worker starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Uses a fresh database connection on the IO dispatcher, so the backup has at least one
     * product to upload; only the name varies between calls.
     */
    private fun product(name: String) = runBlocking(Dispatchers.IO) {
        ProductRepository(DatabaseManager(app)).saveProduct(ProductModel(name, 1.0, "pcs", 0.0, 0.0, "", "", 0, emptyList(), emptyList(), 0))
    }

    /**
     * `startWork()` returns a future, and `get()` blocks until the worker reports its `Result`, so
     * the assertions see the finished work.
     */
    private inline fun <reified W : ListenableWorker> run(): ListenableWorker.Result =
        runBlocking(Dispatchers.IO) { TestListenableWorkerBuilder<W>(app).build().startWork().get() }

    /**
     * Reads the main text of every notification recorded by Robolectric's `NotificationManager`; a
     * notification without text yields the string "null".
     */
    private fun notificationTexts() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString() }

    @Test
    fun theLocalWorkerWritesABackupAndSucceeds() {
        val dir = FileRepository(app).telviTroDir
        // Emptying the directory first means `single()` below proves the worker wrote exactly one
        // file.
        dir.listFiles().orEmpty().forEach { it.delete() }

        assertEquals(ListenableWorker.Result.success(), run<LocalBackupWorker>())

        // `single()` throws if the worker wrote no file or several, which fails the test.
        assertTrue(dir.listFiles().orEmpty().single().name.endsWith(".zip"))
    }

    @Test
    fun theDriveWorkerUploadsAndSaysSo() {
        product("Pie")
        signIn("baker@example.com")

        assertEquals(ListenableWorker.Result.success(), run<RemoteBackupWorker>())

        // The uploaded database is stored on the server under the name `main_database.db`.
        assertTrue(server.storedFiles.any { it.name == "main_database.db" })
        // Exactly one notification is expected: the "saved" text.
        assertEquals(listOf(app.getString(R.string.backup_saved)), notificationTexts())
    }

    @Test
    fun theDriveWorkerSaysWhenDriveHasNoRoom() {
        product("Pie")
        // With the server's limit at 1000 the backup does not fit. The worker still returns
        // success; the refusal shows only in the empty server and the notification.
        server.limit = 1000
        signIn("baker@example.com")

        assertEquals(ListenableWorker.Result.success(), run<RemoteBackupWorker>())

        assertTrue(server.storedFiles.isEmpty())
        assertEquals(listOf(app.getString(R.string.backup_not_enough_space)), notificationTexts())
    }

    @Test
    fun theReviewResetWorkerResetsTheCountdown() {
        val state = AppState(PreferenceStorage(app.getSharedPreferences("settings", Context.MODE_PRIVATE)))
        // The countdown starts at 0 so the reset is visible in the final check.
        state.setLeftToSaveObjectsForRate(0)

        // `TestWorkerBuilder` is given an executor because it builds a plain `Worker`, whose
        // `doWork()` is then called directly on the test thread.
        val worker = TestWorkerBuilder<ReviewResetWorker>(app, Executors.newSingleThreadExecutor()).build()

        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // The worker resets the countdown to 4.
        assertEquals(4, state.leftToSaveObjectsForRate)
    }
}
