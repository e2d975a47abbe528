/*
 * Tests the Google Drive half of the backup screen in the running app, with Play services reported
 * present, against a Drive server started for each test instance. `setUp` points `drive.rootUrl`
 * at that server and signs out of Google, and `tearDown` signs out again, clears the static
 * billing subscription, clears the property and closes the server. Sign-in happens either through
 * the screen, by answering its account request, or before the screen opens, through
 * `openBackupSignedIn`. Subscriber-only actions rely on `subscribe`; without it, they lead to the
 * subscriptions screen. Drive items share their texts with the local section, so `clickGoogle`
 * takes the second match.
 */
package ru.veldabex.telvitro.screens

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.ProductRepository
import app.data.SettingsRepository
import app.device.DeviceContext
import app.drive.DriveAuth
import app.route.BackupRoute
import app.route.SubscriptionsRoute
import app.telvitro.model.ProductModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.veldabex.telvitro.R
import standin.drive.DriveStandInServer
import store.billing.StoreBillingClient
import store.billing.StoreSubscription

/** The Google Drive half of the backup screen, in the running app on a device with Play services. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesPresent::class])
class DriveBackupScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val running = RunningApp(compose)
    private val app = running.app
    private val settings = SettingsRepository(running.storage)
    private val server = DriveStandInServer().start()

    @Before
    fun setUp() {
        System.setProperty("drive.rootUrl", server.rootUrl)
        // Signing out first means each test starts with no Google account, whatever an earlier
        // test left behind.
        signOutOfGoogle()
    }

    @After
    fun tearDown() {
        signOutOfGoogle()
        // The billing client's subscription is static, so it is cleared to keep it from leaking
        // into the next test.
        StoreBillingClient.setSubscription(null)
        System.clearProperty("drive.rootUrl")
        server.close()
    }

    private fun signOutOfGoogle() = GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).revokeAccess()

    private fun subscribe() =
        StoreBillingClient.setSubscription(StoreSubscription("premium", "Premium", "token", Long.MAX_VALUE))

    private fun text(id: Int, vararg args: Any) = running.text(id, *args)

    private fun openBackup(vararg shown: String) {
        running.startAndOpen(BackupRoute.INSTANCE, *shown)
        running.waitForText(text(R.string.google_backup))
    }

    /** Signs in as the account chooser would answer, and waits until the account is shown. */
    private fun signIn(email: String) {
        // The "not selected" row is the Google account entry; clicking it makes the screen request
        // an account.
        compose.onNodeWithText(text(R.string.not_selected)).performScrollTo().performClick()
        running.settle {
            var started = false
            // `onActivity` runs on the main thread, so the flag is carried out through a local
            // variable and polled until the request appears.
            running.scenario.onActivity { started = shadowOf(it).peekNextStartedActivityForResult() != null }
            started
        }
        running.scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            // The answer is a copy of the request carrying the chosen account name, as the account
            // chooser returns it.
            val result = Intent(request.intent).putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, result)
        }
        // Waits until Google sign-in reports the new account before looking for it on screen.
        running.settle { GoogleSignIn.getLastSignedInAccount(app)?.email == email }
        running.waitForText(email)
    }

    /** Signs in before the screen opens, as an earlier visit would have; the screen shows the account. */
    private fun openBackupSignedIn(email: String, vararg shown: String) {
        // Records the sign-in from an answered sign-in intent; the returned value is not used,
        // only the stored account.
        GoogleSignIn.getSignedInAccountFromIntent(Intent(DriveAuth(DeviceContext(app)).signInIntent).putExtra(AccountManager.KEY_ACCOUNT_NAME, email))
        openBackup(*shown)
        running.waitForText(email)
    }

    /** The Google section's item of that name, the second on the screen after the local one. */
    private fun clickGoogle(id: Int) = compose.onAllNodesWithText(text(id))[1].performScrollTo().performClick()


    @Test
    fun signingInShowsTheAccountItsFreeDriveSpaceAndBackupSizeAndSigningOutForgetsIt() {
        // `100L shl 20` is 104,857,600 and the stored file is `1 shl 20`, or 1,048,576, so 99 ×
        // 2^20 remains free and the screen shows "99.00".
        server.limit = 100L shl 20
        server.put("main_database.db", "application/db", ByteArray(1 shl 20))
        openBackup()

        signIn("baker@example.com")
        running.waitForText(text(R.string.account_short_code, "99.00"))
        // The size is that of the data a backup would hold, measured once signed in.
        val noSize = text(R.string.account_backup_info, "-")
        // The info text with "-" as the size is absent, while its fixed part appears exactly once,
        // so a real size replaced the dash.
        assertEquals(listOf(0, 1), listOf(running.count(noSize), running.count(noSize.substringBefore("-"))))

        compose.onNodeWithText("baker@example.com").performClick()
        compose.onNode(hasText(text(R.string.sign_out)) and hasClickAction()).performClick()
        // Signing out clears Google's stored account, and the row returns to "not selected".
        running.settle { GoogleSignIn.getLastSignedInAccount(app) == null }
        running.waitForText(text(R.string.not_selected))
    }

    @Test
    fun aSubscriberSavesToDriveWithoutImagesAndRestoresFromIt() {
        subscribe()
        // A one-byte image file in the image store gives the product a real image that a backup
        // could include.
        val image = File(ImageStore(FileRepository(app)).imagesDir, "pie.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
        products { saveProduct(ProductModel("Pie", 1.0, "pcs", 0.0, 0.0, "", image.path, 0, emptyList(), emptyList(), 0)) }
        // Waits until "Pie" is shown, so the product is loaded before backing up.
        openBackupSignedIn("baker@example.com", "Pie")

        // The images switch, on by default, is turned off: only the database goes to Drive.
        compose.onNodeWithText(text(R.string.google_save_image)).performScrollTo().performClick()
        clickGoogle(R.string.save_backup)
        running.settle { server.storedFiles.isNotEmpty() }
        // With images off, the only file on the server is the database.
        assertEquals(listOf("main_database.db"), server.storedFiles.map { it.name })
        // The message is shown, then goes, uncovering the items under it.
        running.waitForText(text(R.string.backup_created))
        // Waits up to ten seconds for the message to go, because it covers the restore item
        // clicked next.
        compose.waitUntil(10_000) { running.count(text(R.string.backup_created)) == 0 }

        // The uploaded database holds the product. A later copy with it renamed, as another device
        // would save, goes up after it; the restore takes the last one listed.
        val later = File(app.cacheDir, "later.db").apply { writeBytes(server.storedFiles.single().bytes) }
        // Flags 0 open the copy read-write, so it can be changed below.
        SQLiteDatabase.openDatabase(later.path, null, 0).use { db ->
            assertEquals("Pie", DatabaseUtils.stringForQuery(db, "SELECT name FROM product", null))
            // Every product in the copy is renamed, so the restored name shows which upload was
            // used.
            db.execSQL("UPDATE product SET name = ?", arrayOf("Tart"))
        }
        // A second file with the same name is added after the first, so it is listed last.
        server.put("main_database.db", "application/db", later.readBytes())
        clickGoogle(R.string.restore_backup)
        running.waitForText(text(R.string.backup_restored))
        // The restore used the later copy: the only product is now "Tart".
        assertEquals(listOf("Tart"), products { getAllProducts().map { it.name } })
    }

    /** Works on the database through a connection of its own, closed again after. */
    private fun <T> products(block: ProductRepository.() -> T): T = runBlocking(Dispatchers.IO) {
        val database = DatabaseManager(app)
        // The connection is closed after the block, so it does not stay open alongside the running
        // app.
        ProductRepository(database).block().also { database.closeDatabase() }
    }

    @Test
    fun aBackupLargerThanTheFreeDriveSpaceIsRefused() {
        // A 1000-byte limit leaves no room for the backup, so nothing is uploaded and the screen
        // reports the lack of space.
        server.limit = 1000
        subscribe()
        openBackupSignedIn("baker@example.com")

        clickGoogle(R.string.save_backup)

        running.waitForText(text(R.string.backup_not_enough_space))
        assertTrue(server.storedFiles.isEmpty())
    }

    @Test
    fun aSubscriberSwitchesTheWeeklyDriveBackupOnAndOff() {
        subscribe()
        openBackupSignedIn("baker@example.com")
        // Reads the state of every work item under the unique name "RemoteBackupWorker", including
        // cancelled ones.
        fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RemoteBackupWorker").get().map { it.state }

        clickGoogle(R.string.save_backup_every_week)
        // The switch's setting is checked right after the click, without polling.
        assertTrue(settings.isRemoteEveryWeek)
        assertEquals(listOf(WorkInfo.State.ENQUEUED), work())
        // Dismisses the battery dialog so the switch can be clicked again.
        compose.onNodeWithText(text(R.string.battery_dont_ask)).performClick()

        clickGoogle(R.string.save_backup_every_week)
        assertFalse(settings.isRemoteEveryWeek)
        // Turning the switch off cancels the weekly work; every recorded item must reach
        // `CANCELLED`.
        running.settle { work().all { it == WorkInfo.State.CANCELLED } }
    }

    @Test
    fun withoutASubscriptionDriveBackupsOfferTheSubscriptionsScreen() {
        openBackupSignedIn("baker@example.com")

        clickGoogle(R.string.save_backup)

        // Without a subscription, saving opens the subscriptions screen instead of uploading.
        running.settle { running.isCurrent(SubscriptionsRoute::class) }
        assertTrue(server.storedFiles.isEmpty())
        // The weekly Drive backup stays off.
        assertFalse(settings.isRemoteEveryWeek)
    }
}
