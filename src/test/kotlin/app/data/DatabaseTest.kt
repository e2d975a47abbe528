/*
 * Checks DatabaseManager on a real SQLite file. A new database reaches user version 9 and is
 * seeded once with the names from the units string array. A hand-built version 8 file is migrated
 * to 9 and keeps its rows. userVersion opens the file read-only through the platform API, so the
 * version is read without going through the manager.
 */
package app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import app.R
import app.entity.CatalogType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = DatabaseManager(context)

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun userVersion(): Int {
        // getDatabaseFile suspends, so it is called inside runBlocking.
        val file = runBlocking { manager.getDatabaseFile() }
        // use closes the read-only handle before the version is returned.
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { it.version }
    }

    @Test
    fun newDatabaseIsCreatedAtSchema9AndSeededWithTheUnitsOnce() {
        io { manager.initialize() }
        // A second initialize must not seed the units again, or each name would appear twice
        // below.
        io { manager.initialize() }
        val units = io { UnitRepository(manager).getUnits() }
        // The names come back in the order of the resource array.
        assertEquals(context.resources.getStringArray(R.array.units).toList(), units.map { it.name })
        // Positions follow that order from 0, e.g. three units give 0, 1 and 2.
        assertEquals(units.indices.toList(), units.map { it.position })
        assertEquals(9, userVersion())
    }

    @Test
    fun version8FileMigratesTo9AndKeepsItsRows() {
        // The file under the database name, made before the manager opens anything, so the manager
        // finds a version 8 database.
        val file = context.getDatabasePath("main_database.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            V8_SCHEMA.forEach(db::execSQL)
            // Fixed ids let the rows be found after migration: catalog Cakes is 3, component Flour
            // is 5, and product Pie is 7 in catalog 3.
            db.execSQL("INSERT INTO catalog VALUES ('Cakes', 0, 'PRODUCT', 'sweet', '', 3)")
            db.execSQL("INSERT INTO component VALUES ('Flour', 1000, 'g', 80, '', '', 0, 5)")
            db.execSQL("INSERT INTO product VALUES ('Pie', 2, 'pcs', 10, 0, '', '', 3, 7)")
            // Pie uses 500 of component 5; its calculation has quantity 4.
            db.execSQL("INSERT INTO ingredient VALUES (7, 5, 'COMPONENT', 500)")
            db.execSQL("INSERT INTO calculation_for_product VALUES (7, 4, 1)")
            // Named columns, because unit's id comes first, unlike the other tables.
            db.execSQL("INSERT INTO unit (name, position) VALUES ('g', 0)")
            // Sets SQLite's user_version to 8, which marks the file as the schema to migrate from.
            db.version = 8
        }

        // This first repository call opens the file, so the migration runs here.
        val product = io { ProductRepository(manager).getProduct(7) }

        assertEquals("Pie", product.name)
        assertEquals(listOf(5L to 500.0), product.ingredients.map { it.id to it.quantity })
        assertEquals(listOf(4.0), product.calculations.map { it.quantity })
        // Cakes, with parent 0, is listed at the root of the product catalogs.
        assertEquals(listOf("Cakes"), io { CatalogRepository(manager).getCatalogsOfType(0, CatalogType.PRODUCT) }.map { it.name })
        assertEquals(listOf("g"), io { UnitRepository(manager).getUnits() }.map { it.name })
        // The file now reports version 9.
        assertEquals(9, userVersion())
    }

    private companion object {
        // The tables as migration 7-8 leaves them, without the indexes that 8-9 adds.
        val V8_SCHEMA = listOf(
            "CREATE TABLE `product` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `extraPrice` REAL NOT NULL, `nds` REAL NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE `component` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `price` REAL NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE `ingredient` (`productId` INTEGER NOT NULL, `ingredientId` INTEGER NOT NULL, `ingredientType` TEXT NOT NULL, `quantity` REAL NOT NULL, PRIMARY KEY(`productId`, `ingredientId`, `ingredientType`))",
            "CREATE TABLE `catalog` (`name` TEXT NOT NULL, `parentId` INTEGER NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE `calculation_for_product` (`productId` INTEGER NOT NULL, `quantity` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
            "CREATE TABLE `unit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL)",
        )
    }
}
