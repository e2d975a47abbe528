/*
 * Room data access for the ingredient table, where each row belongs to a product through its
 * basicId column. Room generates the abstract queries. The two concrete methods build on the
 * protected queries and pass the enum's name as the stored type text.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.entity.IngredientEntity
import ru.veldabex.telvitro.data.db.entity.IngredientType

@Dao
abstract class IngredientDao {
    @Query("SELECT * FROM ingredient WHERE basicId = :productId")
    abstract fun getByProductId(productId: Long): List<IngredientEntity>

    @Delete
    abstract fun delete(ingredientEntity: IngredientEntity)

    /**
     * REPLACE means a row whose key already exists is deleted and written again; the returned Long
     * is the row id Room reports for the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAndGetId(ingredientEntity: IngredientEntity): Long

    @Update
    abstract fun update(ingredientEntity: IngredientEntity)

    /**
     * The type column holds text, so rows match only when it equals the enum constant's name
     * exactly.
     */
    @Query("DELETE FROM ingredient WHERE basicId = :productId AND ingredientType = :typeName")
    protected abstract fun deleteByTypeName(productId: Long, typeName: String)

    @Query("SELECT * FROM ingredient WHERE basicId = :productId AND id = :ingredientId AND ingredientType = :typeName")
    protected abstract fun findByKey(
        productId: Long,
        ingredientId: Long,
        typeName: String
    ): IngredientEntity?

    @Query("DELETE FROM ingredient WHERE basicId = :productId")
    protected abstract fun deleteByProductId(productId: Long)

    /**
     * This method only deletes rows. For PRODUCT, every ingredient of the product is removed, so
     * the type-filtered delete that follows finds none left. For any other type, only that
     * product's rows stored under that type's name are removed.
     */
    open fun setType(productId: Long, ingredientType: IngredientType) {
        if (ingredientType == IngredientType.PRODUCT) {
            deleteByProductId(productId)
        }
        deleteByTypeName(productId, ingredientType.name)
    }

    /**
     * Returns true only when one row matches the product, the id and the type together; the same
     * id stored under another type gives false.
     */
    fun hasIngredient(productId: Long, ingredientId: Long, ingredientType: IngredientType): Boolean {
        return findByKey(productId, ingredientId, ingredientType.name) != null
    }
}
