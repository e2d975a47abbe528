/*
 * Adapts a ProductDetailState into a no-argument callback that calls its onCatalogClick.
 */
package product.detail

class CatalogSelectClickRef(private val receiver: ProductDetailState) : () -> Unit {
    override fun invoke(): Unit = receiver.onCatalogClick()
}
