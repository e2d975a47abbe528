/*
 * Room table "catalog" of named entries typed PRODUCT or COMPONENT; parent_id is a plain column
 * with no foreign key constraint.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "catalog")
data class CatalogEntity(
    val name: String,
    @ColumnInfo(name = "parent_id") val parentId: Long,
    val type: CatalogType,
    val description: String = "",
    val image: String = "",
    @PrimaryKey(autoGenerate = true) var id: Long = 0
)
