/*
 * As with catalogs, valueOf throws IllegalArgumentException for stored text that matches no
 * IngredientType constant, so a constant can't be renamed without rewriting its rows.
 */
package app.converter

import androidx.room.TypeConverter
import ru.veldabex.telvitro.data.db.entity.IngredientType

/**
 * Stores an ingredient type as its constant name, as the migrations write it ('COMPONENT').
 */
class IngredientTypeConverter {
    @TypeConverter
    fun toDbValue(type: IngredientType): String = type.name

    @TypeConverter
    fun fromDbValue(value: String): IngredientType = IngredientType.valueOf(value)
}
