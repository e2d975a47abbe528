/*
 * Adapts a ProductDetailState into a no-argument callback that calls its onSave.
 */
package product.detail

class SaveClickRef(private val receiver: ProductDetailState) : () -> Unit {
    override fun invoke(): Unit = receiver.onSave()
}
