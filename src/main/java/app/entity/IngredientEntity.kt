/*
 * Room table "ingredient" recording how much of an ingredient goes into a product; its rows are
 * removed along with their product.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import ru.veldabex.telvitro.data.db.entity.IngredientType

/**
 * Three-column key: one product may hold the same ingredient id once per type, so id 5 under two
 * types gives two rows; ingredient_id has no foreign key.
 */
@Entity(
    tableName = "ingredient", primaryKeys = ["product_id", "ingredient_id", "ingredient_type"],
    foreignKeys = [
        ForeignKey(
            entity = ProductEntity::class,
            parentColumns = arrayOf("id"),
            childColumns = arrayOf("product_id"),
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("product_id")]
)
data class IngredientEntity(
    @ColumnInfo(name = "product_id") val productId: Long,
    @ColumnInfo(name = "ingredient_id") val ingredientId: Long,
    @ColumnInfo(name = "ingredient_type") val ingredientType: IngredientType,
    val quantity: Double
)
