/*
 * Serializable and Parcelable enum of the two ingredient kinds used in navigation arguments. It
 * parcels itself as its constant name.
 */
package ru.veldabex.telvitro.navigation.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
enum class IngredientType : Parcelable {
    PRODUCT, COMPONENT;

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IngredientType> = object : Parcelable.Creator<IngredientType> {
            // valueOf rejects a name that is no longer a constant, and a null string fails the !!
            // check.
            override fun createFromParcel(parcel: Parcel): IngredientType = valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<IngredientType?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0
}
