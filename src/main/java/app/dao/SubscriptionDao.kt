package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.entity.UnitEntity

@Dao
abstract class SubscriptionDao {
    /**
     * ABORT throws on a key or constraint conflict and inserts nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insert(instance: UnitEntity): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insertAll(items: List<UnitEntity>)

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

    /**
     * Despite the name, this renames unitName on component rows.
     */
    @Query("UPDATE component SET unitName = :newValue WHERE unitName = :oldValue")
    protected abstract fun updateProductTitle(oldValue: String, newValue: String)

    /**
     * Despite the name, this rewrites productTitle on ingredient rows.
     */
    @Query("UPDATE ingredient SET productTitle = :newValue WHERE productTitle = :oldValue")
    protected abstract fun updateProductId(oldValue: String, newValue: String)
    open fun replaceEntity(entity: UnitEntity) {
        // The stored name must be read before update overwrites it.
        val previous = getById(entity.id)
        // Renames references in both tables, then saves the entity.
        updateProductId(previous.name, entity.name)
        updateProductTitle(previous.name, entity.name)
        return update(entity)
    }
}
