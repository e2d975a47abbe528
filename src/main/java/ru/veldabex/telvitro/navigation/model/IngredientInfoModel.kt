/*
 * Navigation argument naming one ingredient by id, quantity and kind, passed as a Parcelable. The
 * kind is the IngredientType from this package, whose own parcel methods write and read its name
 * inside this object's parcel.
 */
package ru.veldabex.telvitro.navigation.model

import android.os.Parcel
import android.os.Parcelable

data class IngredientInfoModel(val ingredientId: Long, val ingredientQuantity: Double, val ingredientType: IngredientType) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IngredientInfoModel> = object : Parcelable.Creator<IngredientInfoModel> {
            override fun createFromParcel(parcel: Parcel): IngredientInfoModel =
                    IngredientInfoModel(parcel.readLong(), parcel.readDouble(), IngredientType.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int): Array<IngredientInfoModel?> = arrayOfNulls(size)
        }
    }

    /**
     * Field order is long, then double, then the type's name string. createFromParcel reads
     * exactly this sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeLong(ingredientId)
            writeDouble(ingredientQuantity)
            ingredientType.writeToParcel(this, flags)
        }
    }

    override fun describeContents(): Int = 0

}
