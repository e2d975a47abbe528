/*
 * Reduces a full subscription record to its title and expiry, dropping the product id and token.
 */
package app.model

fun SubscriptionInfoModel.toBaseInfo(): SubscriptionBaseInfoModel {
    return SubscriptionBaseInfoModel(
        productTitle = this.productTitle,
        expiryTimeMillis = this.expiryTimeMillis,
    )
}
