/*
 * Serializable subscription record holding the title, product id, token and expiry time in
 * milliseconds.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionInfoModel(
    val productTitle: String,
    val productId: String,
    val subscriptionToken: String,
    val expiryTimeMillis: Long,
) {
    /**
     * Used when the expiry is unknown; the expiry is then stored as -1.
     */
    constructor(productTitle: String, productId: String, subscriptionToken: String) :
        this(productTitle, productId, subscriptionToken, -1)
}
