/*
 * Manages the app's single Room database, `main_database.db`, which is built lazily once and
 * shared by every DAO getter until `closeDatabase` drops it, after which the next getter builds it
 * again. The builder registers seven migrations that take a stored schema from any version 1–7 up
 * to 8, mostly by renaming a table, creating the new shape, copying rows across and dropping the
 * old copy. `initialize` fills the unit table when the database has no rows yet. `getDatabaseFile`
 * closes the database and waits for extra database files to go before handing out the path.
 * `validateDatabaseFile` checks a candidate file through a throwaway `temp.db` copy.
 */
package app.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.R
import app.util.ErrorLogger
import app.util.PriceFormatter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import ru.veldabex.telvitro.data.db.MainDatabase

/**
 * Holds at most one open MainDatabase in `database`; every DAO getter goes through `getDatabase`,
 * so a call after `closeDatabase` reopens the file.
 */
class DatabaseManager(
    private val context: Context,
) : DatabaseRepository {
    // Directory where the app's databases are stored
    private val databaseDirectory: File by lazy {
        // getDatabasePath does not create the named file; only its parent, the app's database
        // directory, is used here.
        context.getDatabasePath("mock").parentFile
    }

    /**
     * Null before the first `getDatabase` call and again after `closeDatabase`.
     */
    private var database: MainDatabase? = null

    /**
     * Returns the unbuilt builder so `validateDatabaseFile` can reuse the same migrations under
     * another name and add `createFromFile`.
     */
    private fun buildDatabase(name: String): RoomDatabase.Builder<MainDatabase> =
        Room
            .databaseBuilder<MainDatabase>(context, MainDatabase::class.java, name)
            .addMigrations(
                createMigration1To2(),
                createMigration2To3(),
                createMigration3To4(),
                createMigration4To5(),
                createMigration5To6(),
                createMigration6To7(),
                createMigration7To8(),
            )

    private fun createMigration1To2(): Migration =
        object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ErrorLogger.logMessage("Started migrate 1-2")
                // The unit table first appears at version 2, so it is seeded here from resources
                // in the same step.
                db.execSQL("CREATE TABLE IF NOT EXISTS `unit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL)")
                insertUnits(db)
            }
        }

    private fun createMigration2To3(): Migration {
        return object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ErrorLogger.logMessage("Started migrate 2-3")
                // SQLite's ALTER TABLE cannot change columns, so each changed table is renamed,
                // recreated and refilled; `SELECT *` copies by position and needs the old columns
                // in the same count and order as the new ones.
                db.execSQL("ALTER TABLE `product` RENAME TO `tmp_product`")
                db.execSQL("ALTER TABLE `component` RENAME TO `tmp_component`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `count` REAL NOT NULL, `unit` TEXT NOT NULL, `extraPrice` REAL NOT NULL, `description` TEXT NOT NULL, `catalogId` INTEGER NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `component` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `count` REAL NOT NULL, `unit` TEXT NOT NULL, `price` REAL NOT NULL, `description` TEXT NOT NULL, `catalogId` INTEGER NOT NULL)")

                db.execSQL("INSERT INTO `product` SELECT * FROM `tmp_product`")
                db.execSQL("INSERT INTO `component` SELECT * FROM `tmp_component`")

                db.execSQL("DROP TABLE `tmp_product`")
                db.execSQL("DROP TABLE `tmp_component`")

                // Runs after the copy, so any catalogId carried over is overwritten and every
                // existing row starts at catalog 0.
                db.execSQL("UPDATE `product` SET `catalogId` = 0")
                db.execSQL("UPDATE `component` SET `catalogId` = 0")

                db.execSQL("CREATE TABLE IF NOT EXISTS `catalog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `parentId` INTEGER NOT NULL, `type` TEXT NOT NULL)")
            }
        }
    }

    private fun createMigration3To4(): Migration {
        return object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ErrorLogger.logMessage("Started migrate 3-4")
                db.execSQL("ALTER TABLE `ingredient` RENAME TO `tmp_ingredient`")

                // The composite key lets one product refer to the same ingredient id once per
                // ingredient type.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient` (`productId` INTEGER NOT NULL, `ingredientId` INTEGER NOT NULL, `ingredientType` TEXT NOT NULL, `count` REAL NOT NULL, PRIMARY KEY(`productId`, " +
                        "`ingredientId`, `ingredientType`))")
                // Every old row was a component link, so `componentId` becomes `ingredientId`,
                // `amount` becomes `count`, and each row is tagged 'COMPONENT'.
                db.execSQL("INSERT INTO `ingredient` (`productId`, `ingredientId`, `ingredientType`, `count`) " +
                        "SELECT `productId`, `componentId`, 'COMPONENT', `amount` FROM `tmp_ingredient`")

                db.execSQL("DROP TABLE `tmp_ingredient`")
            }
        }
    }

    private fun createMigration4To5(): Migration {
        return object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ErrorLogger.logMessage("Started migrate 4-5")
                db.execSQL("ALTER TABLE `product` RENAME TO `tmp_product`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `count` REAL NOT NULL, `unit` TEXT NOT NULL, `extraPrice` REAL NOT NULL, " +
                        "`description` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `countList` TEXT NOT NULL)")
                // The trailing '' fills the new `countList` column, which is last in the new
                // table, with an empty string for each row.
                db.execSQL("INSERT INTO `product` SELECT *, '' FROM `tmp_product`")

                db.execSQL("DROP TABLE `tmp_product`")
            }
        }
    }

    private fun createMigration5To6(): Migration {
        return object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ErrorLogger.logMessage("Started migrate 5-6")
                db.execSQL("ALTER TABLE `product` RENAME TO `tmp_product`")
                db.execSQL("ALTER TABLE `component` RENAME TO `tmp_component`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `count` REAL NOT NULL, `unit` TEXT NOT NULL, `extraPrice` REAL NOT NULL, " +
                        "`nds` REAL NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `countList` TEXT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `component` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `count` REAL NOT NULL, `unit` TEXT NOT NULL, `price` REAL NOT " +
                        "NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL)")

                // The new columns are filled positionally: `nds` with 0 and `image` with '' for
                // every existing row.
                db.execSQL("INSERT INTO `product` SELECT `id`, `name`, `count`, `unit`, `extraPrice`, 0, `description`, '', `catalogId`, `countList` FROM `tmp_product`")
                db.execSQL("INSERT INTO `component` SELECT `id`, `name`, `count`, `unit`, `price`, `description`, '', `catalogId` FROM `tmp_component`")

                db.execSQL("DROP TABLE `tmp_product`")
                db.execSQL("DROP TABLE `tmp_component`")
            }
        }
    }

    private fun createMigration6To7(): Migration {
        return object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ErrorLogger.logMessage("Started migrate 6-7")
                db.execSQL("ALTER TABLE `catalog` RENAME TO `tmp_catalog`")

                db.execSQL("CREATE TABLE IF NOT EXISTS `catalog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `parentId` INTEGER NOT NULL, `type` TEXT NOT NULL, " +
                        "`description` TEXT NOT NULL, `imagePath` TEXT NOT NULL)")
                // The new `description` and `imagePath` columns start as empty strings for each
                // catalog row.
                db.execSQL("INSERT INTO `catalog` SELECT `id`, `name`, `parentId`, `type`, '', '' FROM `tmp_catalog`")

                db.execSQL("DROP TABLE `tmp_catalog`")
            }
        }
    }

    private fun createMigration7To8(): Migration {
        return object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ErrorLogger.logMessage("Started migrate 7-8")
                // Reads each remaining cursor row, splits its list on ';' and parses every part
                // with PriceFormatter.parse; a value with three parts yields a three-element
                // array. The LinkedHashMap keeps query order, keyed by product id.
                fun getListFromColumn(cursor: Cursor, idColumn: Int, priceListColumn: Int): LinkedHashMap<Long, DoubleArray> {
                    val result = LinkedHashMap<Long, DoubleArray>()
                    while (cursor.moveToNext()) {
                        val id = cursor.getLong(idColumn)
                        val priceList = cursor.getString(priceListColumn).split(";").map { PriceFormatter.parse(it) }.toDoubleArray()
                        result[id] = priceList
                    }
                    return result
                }

                // This must run before `product` is rebuilt, because the new table has no
                // `countList` column; rows with an empty list are skipped.
                val cursor: Cursor = db.query("SELECT `id`, `countList` FROM PRODUCT WHERE countList != ''")
                val productListHashMap = getListFromColumn(cursor, cursor.getColumnIndex("id"), cursor.getColumnIndex("countList"))
                cursor.close()

                // Each parsed value becomes its own row: a product with three values gets three
                // rows sharing its productId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `calculation_for_product` (`productId` INTEGER NOT NULL, `quantity` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                productListHashMap.keys.forEach { productId ->
                    productListHashMap[productId]?.forEach { capacity ->
                        db.execSQL("INSERT INTO `calculation_for_product`(`productId`, `quantity`) VALUES (${productId}, $capacity)")
                    } ?: return
                }

                // All four tables change shape in this step, so all four are renamed before any
                // new table is created.
                db.execSQL("ALTER TABLE `product` RENAME TO `tmp_product`")
                db.execSQL("ALTER TABLE `component` RENAME TO `tmp_component`")
                db.execSQL("ALTER TABLE `ingredient` RENAME TO `tmp_ingredient`")
                db.execSQL("ALTER TABLE `catalog` RENAME TO `tmp_catalog`")

                // The new schemas move `id` to the last column, rename `count` to `quantity`, drop
                // `countList` from product and rename catalog's `imagePath` to `image`.
                db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `extraPrice` REAL NOT NULL, `nds` REAL NOT NULL, " +
                        "`description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `component` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `price` REAL NOT NULL, `description` TEXT NOT NULL, `image` " +
                        "TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient` (`productId` INTEGER NOT NULL, `ingredientId` INTEGER NOT NULL, `ingredientType` TEXT NOT NULL, `quantity` REAL NOT NULL, " +
                        "PRIMARY KEY(`productId`, `ingredientId`, `ingredientType`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `catalog` (`name` TEXT NOT NULL, `parentId` INTEGER NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `id` " +
                        "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")

                // Columns are listed by name because their positions changed, so the old `count`
                // lands in `quantity` and `id` lands last.
                db.execSQL("INSERT INTO `product` SELECT `name`, `count`, `unit`, `extraPrice`, `nds`, `description`, `image`, `catalogId`, `id` FROM `tmp_product`")
                db.execSQL("INSERT INTO `component` SELECT `name`, `count`, `unit`, `price`, `description`, `image`, `catalogId`, `id` FROM `tmp_component`")
                db.execSQL("INSERT INTO `ingredient` SELECT `productId`, `ingredientId`, `ingredientType`, `count` FROM `tmp_ingredient`")
                db.execSQL("INSERT INTO `catalog` SELECT `name`, `parentId`, `type`, `description`, `imagePath`, `id` FROM `tmp_catalog`")

                db.execSQL("DROP TABLE `tmp_product`")
                db.execSQL("DROP TABLE `tmp_component`")
                db.execSQL("DROP TABLE `tmp_ingredient`")
                db.execSQL("DROP TABLE `tmp_catalog`")
            }
        }
    }

    /**
     * Inserts one row per entry of R.array.units, with the array index as position; the third
     * entry gets position 2. Used by migration 1–2 and by `initialize`.
     */
    private fun insertUnits(db: SupportSQLiteDatabase) {
        context.resources.getStringArray(R.array.units)
            .forEachIndexed { index, unitName ->
                db.execSQL("INSERT INTO `unit`(`name`, `position`) VALUES ('$unitName', $index)")
            }
    }

    override fun getCalculationDao() = getDatabase().getCalculationDao()

    override fun getCatalogDao() = getDatabase().getCatalogDao()

    fun getUnitDao() = getDatabase().getUnitDao()

    /**
     * Closing first leaves the data in the main file before the caller reads the path; any later
     * DAO call reopens the database.
     */
    suspend fun getDatabaseFile(): File {
        closeDatabase()
        return context.getDatabasePath("main_database.db")
    }

    override fun getComponentDao() = getDatabase().getComponentDao()

    override fun getIngredientDao() = getDatabase().getIngredientDao()

    override fun getProductDao() = getDatabase().getProductDao()

    /**
     * Calling `getDatabase` here opens the database and runs any pending migrations before the
     * emptiness check.
     */
    fun initialize() {
        ErrorLogger.logMessage("Started MainDatabase init")
        if (isDatabaseEmpty()) {
            insertUnits(getDatabase().openHelper.writableDatabase)
        }
    }

    /**
     * `sqlite_sequence` gains a row for an AUTOINCREMENT table once that table has had an insert,
     * so zero rows is taken to mean no data has been written yet.
     */
    private fun isDatabaseEmpty(): Boolean {
        val db = getDatabase().openHelper.writableDatabase
        val cursor = db.query("SELECT * FROM sqlite_sequence")
        return cursor.use { it.count == 0 }
    }

    /**
     * The first check skips the lock once built; the second check inside the lock stops a caller
     * that waited from building another instance.
     */
    private fun getDatabase(): MainDatabase =
        database ?: synchronized(this) {
            database
                ?: buildDatabase("main_database.db").build().also {
                    database = it
                }
        }

    /**
     * Clearing the field makes the next getter build a fresh instance, then the call suspends
     * until extra database files are gone or the wait runs out.
     */
    suspend fun closeDatabase() {
        database?.close()
        database = null
        scheduleJournalClose()
    }

    // Waits up to 2 seconds until only one main database file is left in the directory
    private suspend fun scheduleJournalClose() = withContext(Dispatchers.IO) {
        // Returns at once when only the main file is present.
        if (!hasMultipleDatabaseFiles()) return@withContext

        try {
            // Polls every 100 ms; after 2000 ms withTimeout throws, the error is logged and
            // recorded, and the method returns normally with the extra files still there.
            withTimeout(2_000) {
                while (hasMultipleDatabaseFiles()) {
                    delay(100)
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.logError(e)
            ErrorLogger.recordError(e, "waitCloseJournal")
        }
    }

    /**
     * Counts every entry whose name contains `main_database.db`; the main file plus one `-wal` or
     * `-journal` file gives 2 and so true.
     */
    private fun hasMultipleDatabaseFiles(): Boolean =
        databaseDirectory.list(::isDatabaseFile).orEmpty().size > 1

    /**
     * The match is on a name substring, so SQLite's sidecar files for the main database count as
     * well.
     */
    private fun isDatabaseFile(file: File, filename: String) =
        filename.contains("main_database.db")

    /**
     * Room copies the file into `temp.db` and runs migrations on it, so the live database is never
     * touched; the result is true only when both opens succeed and the integrity check passes.
     */
    fun validateDatabaseFile(databaseFile: File): Boolean {
        val db = buildDatabase("temp.db")
            .createFromFile(databaseFile)
            .build()

        val dupProvider = try {
            // The file is read once without Room first, with an error handler that does nothing:
            // Room's handler deletes a file that is not a database and opens a new empty one in
            // its place, which would pass the check below.
            SQLiteDatabase.openDatabase(databaseFile.path, null, SQLiteDatabase.OPEN_READONLY) {}
                .use { it.version }
            // The integrity result is the value of the try block and so the method's answer.
            db.openHelper.readableDatabase.isDatabaseIntegrityOk
        } catch (e: RuntimeException) {
            ErrorLogger.logError(e)
            false
        }

        // The temp database is closed before its file is deleted, so the copy does not remain
        // after each check.
        db.close()
        val databasePath = context.getDatabasePath("temp.db")
        databasePath.delete()

        return dupProvider
    }
}
