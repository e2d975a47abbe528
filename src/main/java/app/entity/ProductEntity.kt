/*
 * Room table "product" of named products with unit, extra price and nds; deleting the catalog row
 * cascades here and onward to ingredient and calculation rows.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    "product", foreignKeys = [ForeignKey(
        entity = CatalogEntity::class,
        parentColumns = ["id"],
        childColumns = ["catalog_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("catalog_id"), Index("name", unique = true)]
)
data class ProductEntity(
    val name: String,
    val quantity: Double = 0.0,
    val unit: String,
    @ColumnInfo(name = "extra_price") val extraPrice: Double = 0.0,
    val nds: Double = 0.0,
    val description: String = "",
    val image: String = "",
    @ColumnInfo(name = "catalog_id") val catalogId: Long = 0L,
    @PrimaryKey(autoGenerate = true) var id: Long = 0
)
