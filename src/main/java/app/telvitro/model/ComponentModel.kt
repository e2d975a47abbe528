/*
 * A component bought as a whole quantity for a total price, filed under a catalog.
 */
package app.telvitro.model

data class ComponentModel(
    val name: String,
    val quantity: Double,
    val unit: String,
    val price: Double,
    val description: String,
    val image: String,
    val catalogId: Long,
    val id: Long
) {
    /**
     * Computed on first read, e.g. price 250 for quantity 500 gives 0.5; zero quantity yields 0.0
     * instead of an infinite or NaN result.
     */
    val unitPrice: Double by lazy {
        if (quantity != 0.0) price / quantity else 0.0
    }
}
