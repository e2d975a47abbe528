/*
 * Unlike the other product use cases, it calls the repository on the caller's thread, without
 * switching to IO.
 */
package app.product

import app.data.ProductRepository
import app.telvitro.model.ProductModel
import javax.inject.Inject

/** The products of one catalog. */
class ProductListUseCase @Inject constructor(private val productRepository: ProductRepository) {
    fun getProducts(catalogId: Long): List<ProductModel> = productRepository.getProductsByGroup(catalogId)
}
