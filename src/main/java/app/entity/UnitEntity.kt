/*
 * Room table "unit" of names, each with a mutable position and a generated id.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "unit")
data class UnitEntity(
    val name: String,
    var position: Int,
    @PrimaryKey(autoGenerate = true) var id: Long = 0
)
