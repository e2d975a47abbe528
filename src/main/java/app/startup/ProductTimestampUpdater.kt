package app.startup

import app.data.ProductRepository

class ProductTimestampUpdater(
    private val productRepository: ProductRepository,
) {
    /**
     * Moves each product into the catalog catalogId, one update each.
     */
    fun moveToCatalog(productIdList: List<Long>, catalogId: Long) = productRepository
        .getProductsByIds(productIdList)
        .map { entity ->
            entity.copy(catalogId = catalogId)
        }.forEach { entity -> productRepository.updateProductRow(entity) }
}
