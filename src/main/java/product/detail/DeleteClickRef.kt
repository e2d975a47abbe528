/*
 * Adapts a ProductDetailState into a no-argument callback that calls its onDeleteClick.
 */
package product.detail

class DeleteClickRef(private val receiver: ProductDetailState) : () -> Unit {
    override fun invoke(): Unit = receiver.onDeleteClick()
}
