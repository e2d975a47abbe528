/*
 * Both branches run on the IO dispatcher and return the result of the repository call.
 */
package app.product

import app.data.ProductRepository
import app.telvitro.model.ProductModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

/** Stores a product off the main thread: id 0 adds a new one, any other id updates that one. */
class SaveProductUseCase @Inject constructor(private val productRepository: ProductRepository) {
    suspend operator fun invoke(product: ProductModel) = withContext(Dispatchers.IO) {
        // A product built with id 0 goes to saveProduct, and one with id 42 goes to updateProduct.
        if (product.id == 0L) productRepository.saveProduct(product) else productRepository.updateProduct(product)
    }
}
