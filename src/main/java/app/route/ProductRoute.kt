/*
 * A route for the product screen that either starts a product in a catalog or opens an existing
 * one, optionally as a copy.
 */
package app.route

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ru.sample.telvitro.navigation.route.ProductRoute")
public data class ProductRoute private constructor(
    val productId: Long?,
    val catalogId: Long?,
    val isCopy: Boolean
) {
    /**
     * The public constructors each set exactly one of the two ids, and a catalog route is never a
     * copy.
     */
    public constructor(catalogId: Long) : this(null, catalogId, false)

    public constructor(productId: Long, isCopy: Boolean = false) : this(productId, null, isCopy)
}
