/*
 * Runs the repository's delete on the IO dispatcher, so a main-thread coroutine can call it; the
 * result is the repository's.
 */
package app.product

import app.data.ProductRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes a product. */
class DeleteProductUseCase @Inject constructor(private val productRepository: ProductRepository) {
    suspend fun delete(id: Long) = withContext(Dispatchers.IO) { productRepository.deleteProduct(id) }
}
