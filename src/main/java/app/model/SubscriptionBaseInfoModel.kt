/*
 * A subscription's title and expiry time, without its product id or token.
 */
package app.model

data class SubscriptionBaseInfoModel(
    val productTitle: String,
    val expiryTimeMillis: Long,
)
