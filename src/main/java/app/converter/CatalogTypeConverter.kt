/*
 * Room applies both functions. Because valueOf throws IllegalArgumentException on an unknown name,
 * renaming a CatalogType constant makes rows stored under the old name unreadable.
 */
package app.converter

import androidx.room.TypeConverter
import app.entity.CatalogType

/**
 * Stores a catalog type as its constant name, the text that the catalog queries filter on.
 */
class CatalogTypeConverter {
    @TypeConverter
    fun toDbValue(type: CatalogType): String = type.name

    @TypeConverter
    fun fromDbValue(value: String): CatalogType = CatalogType.valueOf(value)
}
