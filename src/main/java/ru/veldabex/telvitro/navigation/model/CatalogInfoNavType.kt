/*
 * Converts the CatalogInfoModel route argument between route text and Bundle; the companion's
 * typeMap registers a non-null instance and a nullable instance.
 */
package ru.veldabex.telvitro.navigation.model

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavType
import app.entity.CatalogType
import kotlin.reflect.typeOf

/**
 * Carries a [CatalogInfoModel] route argument: in the route as "TYPE:parentId", in the arguments
 * as the Parcelable itself, which the route's SavedStateHandle accessors read back.
 */
class CatalogInfoNavType(isNullableAllowed: Boolean) : NavType<CatalogInfoModel?>(isNullableAllowed) {
    override fun put(bundle: Bundle, key: String, value: CatalogInfoModel?) = bundle.putParcelable(key, value)

    override fun get(bundle: Bundle, key: String): CatalogInfoModel? =
        BundleCompat.getParcelable(bundle, key, CatalogInfoModel::class.java)

    /**
     * Splits on ':' and reads the first two parts, so a type named A with parentId 12 round-trips
     * through "A:12". An unknown type name throws from valueOf, fewer than two parts throws, and
     * the text "null" yields null.
     */
    override fun parseValue(value: String): CatalogInfoModel? = if (value == "null") null else
        value.split(':').let { (type, parentId) -> CatalogInfoModel(CatalogType.valueOf(type), parentId.toLong()) }

    override fun serializeAsValue(value: CatalogInfoModel?) = value?.let { "${it.type.name}:${it.parentId}" } ?: "null"

    companion object {
        /** The typeMap of a route with a catalog info argument, nullable or not. */
        val typeMap = mapOf(
            typeOf<CatalogInfoModel>() to CatalogInfoNavType(false),
            typeOf<CatalogInfoModel?>() to CatalogInfoNavType(true),
        )
    }
}
