/*
 * Unit table access. As the rename queries show, products and components keep their unit as name
 * text, so replaceEntity carries a new name into both tables before saving the unit.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.entity.UnitEntity

@Dao
abstract class UnitDao {
    /**
     * ABORT throws on a key or constraint conflict and inserts nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insert(instance: UnitEntity): Long

    /**
     * An empty list deletes nothing. Product and component rows that name a deleted unit keep that
     * text.
     */
    @Query("DELETE FROM unit WHERE id in (:ids)")
    abstract fun deleteByIds(ids: List<Long>)

    /**
     * Unlike update, conflicts here replace the clashing row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract fun updateAll(items: List<UnitEntity>)

    @Update(onConflict = OnConflictStrategy.ABORT)
    abstract fun update(instance: UnitEntity)

    @Query("SELECT COUNT(*) FROM unit")
    abstract fun count(): Int

    @Query("SELECT * FROM unit")
    abstract fun getAll(): List<UnitEntity>

    @Query("SELECT * FROM unit WHERE id = :id")
    abstract fun getById(id: Long): UnitEntity

    @Query("UPDATE component SET unit = :replacement WHERE unit = :prev")
    protected abstract fun renameComponentUnit(prev: String, replacement: String)

    @Query("UPDATE product SET unit = :replacement WHERE unit = :prev")
    protected abstract fun renameProductUnit(prev: String, replacement: String)
    /**
     * For example, renaming "g" to "gram" reads "g" first, rewrites every product and component
     * whose unit is "g", then saves the unit; an unchanged name rewrites rows with the same text.
     */
    open fun replaceEntity(entity: UnitEntity) {
        // The stored name must be read before update overwrites it.
        val previous = getById(entity.id)
        // Renames references in both tables, then saves the entity.
        renameProductUnit(previous.name, entity.name)
        renameComponentUnit(previous.name, entity.name)
        return update(entity)
    }
}
