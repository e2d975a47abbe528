package app.startup

import app.data.ProductRepository

class ProductTimestampUpdater(
    private val productRepository: ProductRepository,
) {
    /**
     * Writes timestamp into catalogId of each product returned, one update each.
     */
    fun updateTimestamps(productIdList: List<Long>, timestamp: Long) = productRepository
        .getProductsByIds(productIdList)
        .map { entity ->
            entity.copy(catalogId = timestamp)
        }.forEach { entity -> productRepository.updateProductRow(entity) }
}
