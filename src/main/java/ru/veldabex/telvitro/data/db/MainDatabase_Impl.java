/*
 * Implements MainDatabase for Room. It hands out one lazily created DAO per interface and lists
 * the single migration step and the type converters the DAOs need. It also builds the open helper
 * that creates, drops and validates the six tables. Room calls createOpenHelper to get a SQLite
 * helper whose callback is a RoomOpenHelper. When the database opens, that callback stores the
 * handle and starts the invalidation tracker from createInvalidationTracker, which watches the
 * same six table names. createAllTables and onValidateSchema must describe the same columns and
 * indexes, or a freshly created database fails validation.
 */
package ru.veldabex.telvitro.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.dao.CalculationDao;
import app.dao.CalculationDaoImpl;
import app.dao.CatalogDao;
import app.dao.CatalogDaoImpl;
import app.dao.ComponentDao;
import app.dao.ComponentDaoImpl;
import app.dao.IngredientDao;
import app.dao.IngredientDaoImpl;
import app.dao.ProductDao2;
import app.dao.ProductDaoImpl;
import app.dao.UnitDao;
import app.dao.UnitDaoImpl;

public final class MainDatabase_Impl extends MainDatabase {
    /**
     * Each DAO field starts null and is set at most once by its getter, under the lock on this
     * database; volatile makes the fully built DAO visible to threads that read the field without
     * taking the lock.
     */
    private volatile CalculationDao _calculationDao;
    private volatile CatalogDao _catalogDao;
    private volatile ComponentDao _componentDao;
    private volatile IngredientDao _ingredientDao;
    private volatile UnitDao _unitDao;
    private volatile ProductDao2 _productDao;

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // The only entry upgrades a version-8 file to version 9; the specs map passed in is not
        // consulted because that step takes no spec object.
        return new ArrayList(Arrays.asList(new Migration8To9()));
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because no migration here needs a spec class, so Room has none to look for in its
        // configuration.
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Keys are the DAO interfaces and values the converter classes each implementation reports
        // it needs, so Room can match them with the converters supplied in its configuration.
        HashMap hashMap = new HashMap();
        hashMap.put(ProductDao2.class, ProductDaoImpl.getRequiredConverters());
        hashMap.put(ComponentDao.class, ComponentDaoImpl.getRequiredConverters());
        hashMap.put(IngredientDao.class, IngredientDaoImpl.getRequiredConverters());
        hashMap.put(UnitDao.class, UnitDaoImpl.getRequiredConverters());
        hashMap.put(CatalogDao.class, CatalogDaoImpl.getRequiredConverters());
        hashMap.put(CalculationDao.class, CalculationDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public ProductDao2 getProductDao() {
        ProductDao2 dao;
        // Fast path: once the DAO exists, it is returned without taking the lock.
        if (this._productDao != null) {
            return this._productDao;
        }
        // Two threads may both see null above; re-checking under the lock lets only the first
        // build a ProductDaoImpl, so every caller ends up with the same instance.
        synchronized (this) {
            if (this._productDao == null) {
                this._productDao = new ProductDaoImpl(this);
            }
            // Read inside the lock so the value returned is the one this call or an earlier one
            // stored.
            dao = this._productDao;
        }
        return dao;
    }

    @Override
    public ComponentDao getComponentDao() {
        ComponentDao dao;
        // Same double-checked pattern as getProductDao: one ComponentDaoImpl per database, built
        // on the first call.
        if (this._componentDao != null) {
            return this._componentDao;
        }
        synchronized (this) {
            if (this._componentDao == null) {
                this._componentDao = new ComponentDaoImpl(this);
            }
            dao = this._componentDao;
        }
        return dao;
    }

    @Override
    public UnitDao getUnitDao() {
        UnitDao dao;
        // Same double-checked pattern: a single UnitDaoImpl, created on first use and then
        // returned without locking.
        if (this._unitDao != null) {
            return this._unitDao;
        }
        synchronized (this) {
            if (this._unitDao == null) {
                this._unitDao = new UnitDaoImpl(this);
            }
            dao = this._unitDao;
        }
        return dao;
    }

    @Override
    public IngredientDao getIngredientDao() {
        IngredientDao dao;
        // Same double-checked pattern: a single IngredientDaoImpl, created on first use.
        if (this._ingredientDao != null) {
            return this._ingredientDao;
        }
        synchronized (this) {
            if (this._ingredientDao == null) {
                this._ingredientDao = new IngredientDaoImpl(this);
            }
            dao = this._ingredientDao;
        }
        return dao;
    }

    @Override
    public CatalogDao getCatalogDao() {
        CatalogDao dao;
        // Same double-checked pattern: a single CatalogDaoImpl, created on first use.
        if (this._catalogDao != null) {
            return this._catalogDao;
        }
        synchronized (this) {
            if (this._catalogDao == null) {
                this._catalogDao = new CatalogDaoImpl(this);
            }
            dao = this._catalogDao;
        }
        return dao;
    }

    @Override
    public CalculationDao getCalculationDao() {
        CalculationDao dao;
        // Same double-checked pattern: a single CalculationDaoImpl, created on first use.
        if (this._calculationDao != null) {
            return this._calculationDao;
        }
        synchronized (this) {
            if (this._calculationDao == null) {
                this._calculationDao = new CalculationDaoImpl(this);
            }
            dao = this._calculationDao;
        }
        return dao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Deletes every row of the six tables in one transaction, then checkpoints and compacts the
        // file once no transaction is open.
        super.assertNotMainThread();
        // The handle is fetched before the try block so the finally block can still checkpoint and
        // vacuum through it when a DELETE throws.
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All six DELETEs run in this one transaction, so the tables are emptied together or,
            // if a statement throws, not at all.
            super.beginTransaction();
            // No table declares a foreign key, so the order of these deletions does not matter.
            db.execSQL("DELETE FROM `product`");
            db.execSQL("DELETE FROM `component`");
            db.execSQL("DELETE FROM `ingredient`");
            db.execSQL("DELETE FROM `unit`");
            db.execSQL("DELETE FROM `catalog`");
            db.execSQL("DELETE FROM `calculation_for_product`");
            // Without this mark, endTransaction below rolls back all six deletions.
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not the deletes succeeded, so the checkpoint and the vacuum check
            // below happen in both cases.
            super.endTransaction();
            // The checkpoint's result rows are not needed, so the cursor is closed at once; the
            // checkpoint moves write-ahead-log pages into the main file before compaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so compaction is skipped while a
            // caller's outer transaction is still open on this connection.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no table is a shadow of another and no view depends on these
        // tables; observers can register for the six names listed.
        HashMap hashMap = new HashMap(0);
        HashMap hashMap2 = new HashMap(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "product", "component", "ingredient", "unit", "catalog", "calculation_for_product");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 9. The two hash strings passed after it are
        // checked against the value kept in room_master_table, and the first of them is the same
        // text createAllTables writes there.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Builds the full schema. IF NOT EXISTS keeps a repeat call from failing on tables
                // that are already present. catalogId is a plain integer with no foreign-key
                // constraint, so nothing in the database stops it from naming a missing catalog
                // row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `product` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `extraPrice` REAL NOT NULL, `nds` REAL NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // These three non-unique indexes serve lookups by name, catalog and unit. The same
                // index names are expected in onValidateSchema and recreated by Migration8To9.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_name` ON `product` (`name`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_catalogId` ON `product` (`catalogId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_unit` ON `product` (`unit`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `component` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `price` REAL NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_component_name` ON `component` (`name`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_component_catalogId` ON `component` (`catalogId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_component_unit` ON `component` (`unit`)");
                // ingredient has no id column. A row is identified by the product, the
                // ingredient's id and its type together, so one product may hold the same
                // ingredientId once for each distinct ingredientType.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ingredient` (`productId` INTEGER NOT NULL, `ingredientId` INTEGER NOT NULL, `ingredientType` TEXT NOT NULL, `quantity` REAL NOT NULL, PRIMARY KEY(`productId`, `ingredientId`, `ingredientType`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `unit` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `catalog` (`name` TEXT NOT NULL, `parentId` INTEGER NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // The column order matters: this index serves filters on parentId alone or on
                // parentId and type together, but not on type alone.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_parentId_type` ON `catalog` (`parentId`, `type`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_name` ON `catalog` (`name`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `calculation_for_product` (`productId` INTEGER NOT NULL, `quantity` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_calculation_for_product_productId` ON `calculation_for_product` (`productId`)");
                // room_master_table holds a single row with a fixed id. INSERT OR REPLACE
                // overwrites that row, so after creation it carries this schema's identity hash.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1ab8efc463ff2a0431f85d46bce93417')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops every table without keeping data, then tells each registered callback that
                // a destructive migration took place.
                db.execSQL("DROP TABLE IF EXISTS `product`");
                db.execSQL("DROP TABLE IF EXISTS `component`");
                db.execSQL("DROP TABLE IF EXISTS `ingredient`");
                db.execSQL("DROP TABLE IF EXISTS `unit`");
                db.execSQL("DROP TABLE IF EXISTS `catalog`");
                db.execSQL("DROP TABLE IF EXISTS `calculation_for_product`");
                // Guarded because the callback list may be null when no callback was registered.
                if (MainDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < MainDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) MainDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Forwards creation to every registered callback, in list order.
                if (MainDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < MainDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) MainDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored and the tracker is initialized before user callbacks run,
                // so the database is fully set up by the time their onOpen code sees it.
                MainDatabase_Impl.this.mDatabase = db;
                MainDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (MainDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < MainDatabase_Impl.this.mCallbacks.size(); i++) {
                        ((RoomDatabase.Callback) MainDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected product schema. Column arguments are name, SQL type, not-null flag,
                // position in the primary key (0 for none), then default value and origin. Only id
                // has key position 1.
                HashMap hashMap = new HashMap(9);
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, 1));
                hashMap.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, 1));
                hashMap.put("extraPrice", new TableInfo.Column("extraPrice", "REAL", true, 0, null, 1));
                hashMap.put("nds", new TableInfo.Column("nds", "REAL", true, 0, null, 1));
                hashMap.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                hashMap.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
                hashMap.put("catalogId", new TableInfo.Column("catalogId", "INTEGER", true, 0, null, 1));
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                // No foreign keys are expected, so a foreign key present on disk would make the
                // comparison fail.
                HashSet hashSet = new HashSet(0);
                // Each index entry gives its name, a unique flag, its columns and their sort
                // orders. All three here are non-unique and ascending, matching createAllTables.
                HashSet hashSet2 = new HashSet(3);
                hashSet2.add(new TableInfo.Index("index_product_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
                hashSet2.add(new TableInfo.Index("index_product_catalogId", false, Arrays.asList("catalogId"), Arrays.asList("ASC")));
                hashSet2.add(new TableInfo.Index("index_product_unit", false, Arrays.asList("unit"), Arrays.asList("ASC")));
                TableInfo tableInfo = new TableInfo("product", hashMap, hashSet, hashSet2);
                // Reads the live table's columns, keys and indexes from the open database for
                // comparison.
                TableInfo read = TableInfo.read(db, "product");
                // Any difference, such as a missing index or a column that allows NULL, ends
                // validation at this table, and the message carries both the expected and the
                // found description.
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "product(ru.veldabex.telvitro.data.db.entity.ProductEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                // Same checks for component, which has a price column where product has extraPrice
                // and nds.
                HashMap hashMap2 = new HashMap(8);
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap2.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, 1));
                hashMap2.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, 1));
                hashMap2.put("price", new TableInfo.Column("price", "REAL", true, 0, null, 1));
                hashMap2.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                hashMap2.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
                hashMap2.put("catalogId", new TableInfo.Column("catalogId", "INTEGER", true, 0, null, 1));
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(3);
                hashSet4.add(new TableInfo.Index("index_component_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
                hashSet4.add(new TableInfo.Index("index_component_catalogId", false, Arrays.asList("catalogId"), Arrays.asList("ASC")));
                hashSet4.add(new TableInfo.Index("index_component_unit", false, Arrays.asList("unit"), Arrays.asList("ASC")));
                TableInfo tableInfo2 = new TableInfo("component", hashMap2, hashSet3, hashSet4);
                TableInfo read2 = TableInfo.read(db, "component");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "component(ru.veldabex.telvitro.data.db.entity.ComponentEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                // The three key columns carry positions 1, 2 and 3, in the order of ingredient's
                // PRIMARY KEY clause. quantity has 0, so reordering the key in createAllTables
                // would fail here.
                HashMap hashMap3 = new HashMap(4);
                hashMap3.put("productId", new TableInfo.Column("productId", "INTEGER", true, 1, null, 1));
                hashMap3.put("ingredientId", new TableInfo.Column("ingredientId", "INTEGER", true, 2, null, 1));
                hashMap3.put("ingredientType", new TableInfo.Column("ingredientType", "TEXT", true, 3, null, 1));
                hashMap3.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, 1));
                HashSet hashSet5 = new HashSet(0);
                // No CREATE INDEX targets ingredient or unit, so both tables expect an empty index
                // set.
                HashSet hashSet6 = new HashSet(0);
                TableInfo tableInfo3 = new TableInfo("ingredient", hashMap3, hashSet5, hashSet6);
                TableInfo read3 = TableInfo.read(db, "ingredient");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, "ingredient(ru.veldabex.telvitro.data.db.entity.IngredientEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                HashMap hashMap4 = new HashMap(3);
                hashMap4.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap4.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                TableInfo tableInfo4 = new TableInfo("unit", hashMap4, hashSet7, hashSet8);
                TableInfo read4 = TableInfo.read(db, "unit");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, "unit(ru.veldabex.telvitro.data.db.entity.UnitEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                HashMap hashMap5 = new HashMap(6);
                hashMap5.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap5.put("parentId", new TableInfo.Column("parentId", "INTEGER", true, 0, null, 1));
                hashMap5.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                hashMap5.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                hashMap5.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
                hashMap5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet9 = new HashSet(0);
                // index_catalog_parentId_type lists parentId before type, each ascending. That
                // order must match its CREATE INDEX statement.
                HashSet hashSet10 = new HashSet(2);
                hashSet10.add(new TableInfo.Index("index_catalog_parentId_type", false, Arrays.asList("parentId", "type"), Arrays.asList("ASC", "ASC")));
                hashSet10.add(new TableInfo.Index("index_catalog_name", false, Arrays.asList("name"), Arrays.asList("ASC")));
                TableInfo tableInfo5 = new TableInfo("catalog", hashMap5, hashSet9, hashSet10);
                TableInfo read5 = TableInfo.read(db, "catalog");
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenHelper.ValidationResult(false, "catalog(ru.veldabex.telvitro.data.db.entity.CatalogEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
                }
                // productId is not part of the key here. Each row has its own auto-increment id
                // and the productId index is non-unique, so one product may have several
                // calculation rows.
                HashMap hashMap6 = new HashMap(3);
                hashMap6.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, 1));
                hashMap6.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, 1));
                hashMap6.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet11 = new HashSet(0);
                HashSet hashSet12 = new HashSet(1);
                hashSet12.add(new TableInfo.Index("index_calculation_for_product_productId", false, Arrays.asList("productId"), Arrays.asList("ASC")));
                TableInfo tableInfo6 = new TableInfo("calculation_for_product", hashMap6, hashSet11, hashSet12);
                TableInfo read6 = TableInfo.read(db, "calculation_for_product");
                if (!tableInfo6.equals(read6)) {
                    return new RoomOpenHelper.ValidationResult(false, "calculation_for_product(ru.veldabex.telvitro.data.db.entity.CalculationEntity).\n Expected:\n" + tableInfo6 + "\n Found:\n" + read6);
                }
                // Reached only when all six tables match their expected descriptions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1ab8efc463ff2a0431f85d46bce93417", "ee1bb8dba3b96e07414c87dbdb94507d");
        // The SQLite helper gets the file name from Room's configuration and roomOpenHelper as its
        // callback, so its create, upgrade and open events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration configurationBuild = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
        // The factory held in the configuration decides which SQLite helper implementation is
        // built.
        return configuration.sqliteOpenHelperFactory.create(configurationBuild);
    }
}
