/*
 * Adapts a ProductDetailState into a no-argument callback that calls its onSaveClick.
 */
package product.detail

class PdfClickRef(private val receiver: ProductDetailState) : () -> Unit {
    override fun invoke(): Unit = receiver.onSaveClick()
}
