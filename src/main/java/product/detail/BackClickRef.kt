/*
 * Adapts a ProductDetailState into a no-argument callback that calls its onEdit.
 */
package product.detail

class BackClickRef(private val receiver: ProductDetailState) : () -> Unit {
    override fun invoke(): Unit = receiver.onEdit()
}
