/*
 * Holds a product's display price and free trial length, either of which may be absent.
 */
package app.model

data class ProductInfoModel(
    val price: String?,
    val freeTrialDays: Int?,
)
