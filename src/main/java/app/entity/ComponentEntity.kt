/*
 * Room table "component" of named items with unit, quantity and price, each tied to a catalog row
 * whose deletion cascades to it.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    "component",
    foreignKeys = [ForeignKey(
        entity = CatalogEntity::class,
        parentColumns = arrayOf("id"),
        childColumns = arrayOf("catalog_id"),
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("catalog_id"), Index("name", unique = true)]
)
data class ComponentEntity(
    val name: String,
    val quantity: Double = 0.0,
    val unit: String,
    val price: Double = 0.0,
    val description: String = "",
    val image: String = "",
    @ColumnInfo(name = "catalog_id") val catalogId: Long = 0L,
    @PrimaryKey(autoGenerate = true) var id: Long = 0
)
