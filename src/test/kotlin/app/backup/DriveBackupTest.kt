package app.backup

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.PreferenceStorage
import app.data.ProductRepository
import app.data.SettingsRepository
import app.device.DeviceContext
import app.drive.DriveAuth
import app.drive.DriveRepository
import app.telvitro.model.ProductModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.drive.DriveStandInServer

@RunWith(RobolectricTestRunner::class)
class DriveBackupTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val device = DeviceContext(context)
    private val database = DatabaseManager(context)
    private val files = FileRepository(context)
    private val images = ImageStore(files)
    private val products = ProductRepository(database)
    private val components = ComponentRepository(database)
    private val catalogs = CatalogRepository(database)
    private val settings = SettingsRepository(PreferenceStorage(context.getSharedPreferences("settings", Context.MODE_PRIVATE)))
    /**
     * Started as the test instance is built, before setUp, so its root URL is ready to publish.
     */
    private val server = DriveStandInServer().start()
    private val auth = DriveAuth(device)
    /**
     * Lazy, so the repository is created only after drive.rootUrl has been set.
     */
    private val drive by lazy { DriveRepository(device, auth) }
    private val save by lazy { RemoteBackupSave(drive, database, settings, products, components, catalogs) }
    private val restore by lazy { RemoteBackupRestore(drive, database, files, images, products, components, catalogs) }

    @Before
    fun setUp() {
        // Set before any Drive object exists, and cleared in stopServer so it does not carry into
        // other tests.
        System.setProperty("drive.rootUrl", server.rootUrl)
        signIn("baker@example.com")
    }

    @After
    fun stopServer() {
        System.clearProperty("drive.rootUrl")
        server.close()
    }

    /**
     * Runs a suspending body to completion on the IO dispatcher and returns its result.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    // Sign-in answers on the main thread, as in the app.
    private fun onMain(block: suspend () -> Unit) {
        // On the paused main looper the block does not run until the looper is idled on the next
        // line.
        val done = CoroutineScope(Dispatchers.Main).async { block() }
        shadowOf(Looper.getMainLooper()).idle()
        // Fails at once if the block is still waiting after the looper is drained, instead of
        // hanging in await.
        assertTrue(done.isCompleted)
        // await rethrows any failure of the block into the test.
        runBlocking { done.await() }
    }

    // The account chooser answers the sign-in intent with the chosen account.
    private fun signIn(email: String) = onMain {
        // Builds the chooser's answer from the sign-in intent itself, adding the account name that
        // the chooser would return.
        auth.handleSignInResult(Intent(auth.signInIntent).putExtra(AccountManager.KEY_ACCOUNT_NAME, email))
        assertEquals(email, auth.signedInAccount?.email)
    }

    private fun product(name: String, image: String = "") =
        products.saveProduct(ProductModel(name, 1.0, "pcs", 0.0, 0.0, "", image, 0, emptyList(), emptyList(), 0))

    /**
     * Writes a file in the images folder whose text names it, so a restored copy can be checked by
     * content, and returns its path.
     */
    private fun image(name: String) = File(images.imagesDir, name).apply { writeText("image $name") }.path

    /**
     * A set, because the order of the server's files is not checked.
     */
    private fun remoteNames() = server.storedFiles.map { it.name }.toSet()

    @Test
    fun aDriveBackupIsSavedAndRestoredWithItsImages() = io {
        product("Pie", image("pie.jpg"))
        // A remote image that no product uses; after the save only the database and pie.jpg
        // remain.
        server.put("gone.jpg", "image/jpeg", byteArrayOf(1))

        assertTrue(save.saveBackup())
        assertEquals(setOf("main_database.db", "pie.jpg"), remoteNames())
        assertEquals("application/db", server.storedFiles.single { it.name == "main_database.db" }.mimeType)

        // With the row and the image file gone, only a restore can bring them back.
        products.deleteProduct(products.getAllProducts().single().id)
        File(images.imagesDir, "pie.jpg").delete()
        assertTrue(restore.restoreBackup())

        val pie = products.getAllProducts().single()
        assertEquals("Pie", pie.name)
        // The restored path leads to a file with the original text.
        assertEquals("image pie.jpg", File(pie.image).readText())
    }

    @Test
    fun withoutImagesOnlyTheLatestDatabaseIsKeptOnDrive() = io {
        // With image backup off, even a remote image is removed, and a second save replaces the
        // database rather than adding another copy.
        settings.isRemoteBackupImages = false
        product("Pie", image("pie.jpg"))
        server.put("pie.jpg", "image/jpeg", byteArrayOf(1))

        assertTrue(save.saveBackup())
        assertTrue(save.saveBackup())

        // A list rather than a set, so a second database copy would show up as a repeated name.
        assertEquals(listOf("main_database.db"), server.storedFiles.map { it.name })
    }

    @Test
    fun aDatabaseUploadThatFailsKeepsTheLastBackupOnDrive() = io {
        product("Pie")
        assertTrue(save.saveBackup())
        // Other files fill the account's storage.
        server.otherUsage = server.limit!!

        // The failing save throws rather than returning false.
        assertTrue(runCatching { save.saveBackup() }.isFailure)

        // The earlier database is still there, so the old copy is not removed before a new one is
        // stored.
        assertEquals(listOf("main_database.db"), server.storedFiles.map { it.name })
    }

    @Test
    fun anImageWhoseNameEndsLikeAnotherRemoteImageIsStillUploaded() = io {
        product("Tart", image("11.jpg"))
        // 1.jpg matches the end of 11.jpg, yet 11.jpg must still count as not yet on Drive.
        server.put("1.jpg", "image/jpeg", byteArrayOf(1))

        assertTrue(save.saveBackup())

        // The unused 1.jpg is removed, and 11.jpg is uploaded.
        assertEquals(setOf("main_database.db", "11.jpg"), remoteNames())
        // The stored bytes are the local file's, not the one byte of 1.jpg.
        assertArrayEquals(File(images.imagesDir, "11.jpg").readBytes(), server.storedFiles.single { it.name == "11.jpg" }.bytes)
    }

    @Test
    fun restoreFindsTheDatabaseAfterTheFirstPageOfTheList() = io {
        product("Pie")
        // A snapshot holding only Pie, stored on the server after 100 other files, so restore has
        // to read past the first page of the list.
        val backup = database.getDatabaseFile().readBytes()
        repeat(100) { server.put("photo$it.jpg", "image/jpeg", byteArrayOf(1)) }
        server.put("main_database.db", "application/db", backup)
        // Later exists only locally, so seeing just Pie afterwards shows the database was replaced
        // from Drive.
        product("Later")

        assertTrue(restore.restoreBackup())

        assertEquals(listOf("Pie"), products.getAllProducts().map { it.name })
    }

    @Test
    fun freeSpaceIsTheQuotaLimitLessWhatTheAccountUses() = io {
        server.limit = 1_000_000
        server.otherUsage = 250_000
        val quota = DriveStorageQuota(drive)
        // A limit of 1,000,000 less 250,000 used elsewhere gives 750,000.
        assertEquals(750_000, quota.getFreeSpace())

        product("Pie", image("pie.jpg"))
        save.saveBackup()
        // Every byte the backup stored counts against the quota as well.
        assertEquals(750_000L - server.storedFiles.sumOf { it.bytes.size }, quota.getFreeSpace())

        // With no limit set, free space is reported as very large, above 2^50 bytes.
        server.limit = null
        assertTrue(quota.getFreeSpace() > 1L shl 50)
    }

    /**
     * Not wrapped in io as a whole, because onMain has to drive the main looper from the test
     * thread.
     */
    @Test
    fun afterSigningInWithAnotherAccountDriveIsUsedAsThatAccount() {
        val quota = DriveStorageQuota(drive)
        io { quota.getFreeSpace() }
        // Revoking answers on the main thread, like sign-in.
        onMain { auth.revokeAccess() }
        signIn("cook@example.com")

        assertEquals(server.limit, io { quota.getFreeSpace() })
    }
}
