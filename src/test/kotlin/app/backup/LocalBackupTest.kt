/*
 * Checks local backups. BackupManager zips the database and images into the app's backup folder,
 * and LocalBackupRestore reads back a picked zip or database file by its Uri. Real repositories
 * run over the Robolectric app's database and files, and inputs are placed in a picked folder
 * outside the cache. Assertions read zip entries, the images folder and the rows read back. The
 * last test checks that restore returns false and leaves the data as it was for files that are not
 * backups.
 */
package app.backup

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.data.CatalogRepository
import app.data.ComponentRepository
import app.data.DatabaseManager
import app.data.FileRepository
import app.data.ImageStore
import app.data.ProductRepository
import app.device.DeviceContext
import app.telvitro.model.ComponentModel
import app.telvitro.model.ProductModel
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalBackupTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val database = DatabaseManager(context)
    private val files = FileRepository(context)
    private val images = ImageStore(files)
    private val products = ProductRepository(database)
    private val components = ComponentRepository(database)
    private val backups = BackupManager(database, files, images, products, components, CatalogRepository(database))
    private val restore = LocalBackupRestore(DeviceContext(context), database, images)

    // Files handed to the restore come from outside the app's cache folder, as a picked document does.
    private val picked = File(context.filesDir, "picked").apply { mkdirs() }

    /**
     * Runs repository work on the IO dispatcher from the test thread and returns its result.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun product(name: String, image: String = "") =
        products.saveProduct(ProductModel(name, 1.0, "pcs", 0.0, 0.0, "", image, 0, emptyList(), emptyList(), 0))

    /**
     * Writes a file in dir whose text names it, so a restored copy can be compared, and returns
     * its path.
     */
    private fun image(dir: File, name: String) = File(dir, name).apply { writeText("image $name") }.path

    /**
     * Opens the zip, collects its entry names and closes it at once.
     */
    private fun entries(zip: File) = ZipFile(zip).use { file -> file.entries().toList().map { it.name }.toSet() }

    @Test
    fun savingALocalBackupZipsTheDatabaseAndImagesIntoTheBackupFolder() = io {
        product("Pie", image(images.imagesDir, "pie.jpg"))

        // !! because saveLocalBackup gives null when the archive cannot be written, as a later
        // test shows.
        val zip = backups.saveLocalBackup()!!

        assertEquals(files.telviTroDir, zip.parentFile)
        // The name must be backup_, eight digits, an underscore, six digits and .zip; the name
        // itself is the failure message.
        assertTrue(zip.name, zip.name.matches(Regex("backup_\\d{8}_\\d{6}\\.zip")))
        // The database sits at the top level, and images sit under images/.
        assertEquals(setOf("main_database.db", "images/pie.jpg"), entries(zip))
    }

    @Test
    fun savingALocalBackupCopiesImagesInUseIntoTheImagesFolderAndDropsUnusedOnes() = io {
        product("Pie", image(images.imagesDir, "pie.jpg"))
        // Flour's image lies outside the images folder; the save copies it in and rewrites the
        // component's path to the copy.
        components.insertComponent(ComponentModel("Flour", 1.0, "kg", 2.0, "", image(picked, "flour.jpg"), 0, 0))
        // A file no row refers to, which the save deletes.
        image(images.imagesDir, "unused.jpg")

        val zip = backups.saveLocalBackup()!!

        assertEquals(setOf("flour.jpg", "pie.jpg"), images.imagesDir.list()!!.toSet())
        assertEquals(File(images.imagesDir, "flour.jpg").path, components.getAllComponents().single().image)
        assertEquals(setOf("main_database.db", "images/flour.jpg", "images/pie.jpg"), entries(zip))
    }

    @Test
    fun aBackupWhoseArchiveFailsToBeWrittenGivesNoFile() = io {
        product("Pie", image(images.imagesDir, "pie.jpg"))
        // A folder in the images folder can't be read as an image, so writing the archive fails.
        image(File(images.imagesDir, "album").apply { mkdirs() }, "old.jpg")

        // A failed archive gives null rather than a partial file.
        assertNull(backups.saveLocalBackup())
    }

    @Test
    fun restoringAZipBringsBackTheDataAndTheImages() = io {
        product("Pie", image(images.imagesDir, "pie.jpg"))
        // Copied into picked so the restore reads it from outside the cache; the data is then
        // changed so the restore has something to undo.
        val zip = backups.saveLocalBackup()!!.copyTo(File(picked, "backup.zip"))
        // The original image bytes, compared after the restore.
        val saved = File(images.imagesDir, "pie.jpg").readBytes()
        products.deleteProduct(products.getAllProducts().single().id)
        product("Later")
        // Empties the images folder, so the image can only come back from the zip.
        images.imagesDir.listFiles()!!.forEach { it.delete() }

        assertTrue(restore.restoreFromUri(Uri.fromFile(zip)))

        val pie = products.getAllProducts().single()
        assertEquals("Pie", pie.name)
        // The restored row's path points into this device's images folder.
        assertEquals(File(images.imagesDir, "pie.jpg").path, pie.image)
        assertArrayEquals(saved, File(pie.image).readBytes())
    }

    @Test
    fun restoringADatabaseFileBringsBackTheData() = io {
        product("Pie")
        // A raw database file taken while only Pie exists.
        val copy = database.getDatabaseFile().copyTo(File(picked, "copy.db"))
        product("Later")

        assertTrue(restore.restoreFromUri(Uri.fromFile(copy)))

        // Later was added after the copy and is gone, so the restore replaces the whole database.
        assertEquals(listOf("Pie"), products.getAllProducts().map { it.name })
    }

    @Test
    fun aFileThatIsNotABackupIsRefusedAndTheDataStays() = io {
        product("Pie")
        val photos = File(picked, "photos.zip")
        // A real zip holding an image but no database, so it is refused for its content, not for
        // its format.
        ZipOutputStream(photos.outputStream()).use { it.putNextEntry(ZipEntry("images/pie.jpg")); it.write(1) }

        // Covers plain text named as a database, as a zip and as a text file, plus the image-only
        // zip.
        for (file in listOf(File(picked, "notes.db"), File(picked, "notes.zip"), File(picked, "notes.txt"), photos)) {
            // photos.zip already exists and keeps its zip content; the others get plain text.
            if (!file.exists()) file.writeText("not a backup")
            assertFalse(file.name, restore.restoreFromUri(Uri.fromFile(file)))
        }

        // After every refusal, the original row is still the only one.
        assertEquals(listOf("Pie"), products.getAllProducts().map { it.name })
    }
}
