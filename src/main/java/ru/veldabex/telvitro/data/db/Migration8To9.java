/*
 * Rebuilds four tables when a database moves from schema version 8 to 9, keeping every row and id.
 * product, component, catalog and calculation_for_product each go through the same steps: create a
 * _new_ copy with the version-9 definition, copy all columns across, drop the old table, rename
 * the copy and recreate its indexes. The ingredient and unit tables are left as they are.
 */
package ru.veldabex.telvitro.data.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration8To9 extends Migration {
    public Migration8To9() {
        // This step applies when the stored version is 8 and the target version is 9.
        super(8, 9);
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_product` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `extraPrice` REAL NOT NULL, `nds` REAL NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Copying id along with the other columns keeps the same key values, so catalogId and
        // productId values elsewhere still refer to the same rows.
        database.execSQL("INSERT INTO `_new_product` (`name`,`quantity`,`unit`,`extraPrice`,`nds`,`description`,`image`,`catalogId`,`id`) SELECT `name`,`quantity`,`unit`,`extraPrice`,`nds`,`description`,`image`,`catalogId`,`id` FROM `product`");
        // Dropping the old table also drops its indexes, which frees their names for the CREATE
        // INDEX statements that follow the rename.
        database.execSQL("DROP TABLE `product`");
        // The rename must come before the index statements, because they target the final table
        // name.
        database.execSQL("ALTER TABLE `_new_product` RENAME TO `product`");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_product_name` ON `product` (`name`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_product_catalogId` ON `product` (`catalogId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_product_unit` ON `product` (`unit`)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_component` (`name` TEXT NOT NULL, `quantity` REAL NOT NULL, `unit` TEXT NOT NULL, `price` REAL NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `catalogId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        database.execSQL("INSERT INTO `_new_component` (`name`,`quantity`,`unit`,`price`,`description`,`image`,`catalogId`,`id`) SELECT `name`,`quantity`,`unit`,`price`,`description`,`image`,`catalogId`,`id` FROM `component`");
        database.execSQL("DROP TABLE `component`");
        database.execSQL("ALTER TABLE `_new_component` RENAME TO `component`");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_component_name` ON `component` (`name`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_component_catalogId` ON `component` (`catalogId`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_component_unit` ON `component` (`unit`)");
        // catalog is rebuilt the same way. Its composite index is recreated with parentId before
        // type, as onValidateSchema expects.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_catalog` (`name` TEXT NOT NULL, `parentId` INTEGER NOT NULL, `type` TEXT NOT NULL, `description` TEXT NOT NULL, `image` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        database.execSQL("INSERT INTO `_new_catalog` (`name`,`parentId`,`type`,`description`,`image`,`id`) SELECT `name`,`parentId`,`type`,`description`,`image`,`id` FROM `catalog`");
        database.execSQL("DROP TABLE `catalog`");
        database.execSQL("ALTER TABLE `_new_catalog` RENAME TO `catalog`");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_parentId_type` ON `catalog` (`parentId`, `type`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_name` ON `catalog` (`name`)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_calculation_for_product` (`productId` INTEGER NOT NULL, `quantity` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        database.execSQL("INSERT INTO `_new_calculation_for_product` (`productId`,`quantity`,`id`) SELECT `productId`,`quantity`,`id` FROM `calculation_for_product`");
        database.execSQL("DROP TABLE `calculation_for_product`");
        database.execSQL("ALTER TABLE `_new_calculation_for_product` RENAME TO `calculation_for_product`");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_calculation_for_product_productId` ON `calculation_for_product` (`productId`)");
    }
}
