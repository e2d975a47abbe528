/*
 * Navigation argument carrying a catalog type and a parent id. It can be used through kotlinx
 * serialization and also as a Parcelable.
 */
package ru.veldabex.telvitro.navigation.model

import android.os.Parcel
import android.os.Parcelable
import app.entity.CatalogType
import kotlinx.serialization.Serializable

@Serializable
data class CatalogInfoModel(val type: CatalogType, val parentId: Long): Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CatalogInfoModel> = object : Parcelable.Creator<CatalogInfoModel> {
       override fun createFromParcel(parcel: Parcel): CatalogInfoModel = CatalogInfoModel(
           CatalogType.valueOf(parcel.readString()!!), parcel.readLong())

       override fun newArray(size: Int): Array<CatalogInfoModel?> = arrayOfNulls(size)
    }
  }

  /**
   * Writes type by name and then parentId. createFromParcel reads them in this same order, so both
   * sides must change together.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(type.name)
    dest.writeLong(parentId)
  }

  override fun describeContents(): Int = 0
}
