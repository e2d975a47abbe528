/*
 * Returns true for premium users. For other users it returns true only while the product or
 * component count is below its remote-config limit, reading both values off the caller's context.
 */
package app.startup

import billing.BillingRepository
import app.data.ComponentRepository
import app.data.ProductRepository
import app.data.RemoteConfigRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateRequirementChecker(
    private val billingRepository: BillingRepository,
    private val productRepository: ProductRepository,
    private val componentRepository: ComponentRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
) {

    suspend fun checkNeedsUpdate(isProduct: Boolean): Boolean {
        // Premium users return at once, without reading any counts.
        return if (!billingRepository.isPremium()) {
            // Counts are read inside withContext(Dispatchers.IO) rather than on the caller's context.
            withContext(Dispatchers.IO) {
                if (isProduct) isProductStale()
                else isComponentStale()
            }
        } else {
            true
        }
    }

    /**
     * Strict comparison: with a limit of 10, a count of 9 gives true and 10 gives false.
     */
    private fun isComponentStale(): Boolean =
        componentRepository.getComponentCount() < remoteConfigRepository.getComponentLimit()

    private fun isProductStale(): Boolean =
        productRepository.getProductCount() < remoteConfigRepository.getProductLimit()
}
