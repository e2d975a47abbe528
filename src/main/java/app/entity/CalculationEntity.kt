/*
 * Room table "calculation" storing a quantity per product; deleting the product row deletes its
 * calculation rows, and product_id is indexed for that lookup.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    "calculation",
    foreignKeys = [ForeignKey(
        entity = ProductEntity::class,
        parentColumns = arrayOf("id"),
        childColumns = arrayOf("product_id"),
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("product_id")]
)
data class CalculationEntity(
    @ColumnInfo(name = "product_id") val productId: Long,
    val quantity: Double,
    @PrimaryKey(autoGenerate = true) var id: Long = 0
)
