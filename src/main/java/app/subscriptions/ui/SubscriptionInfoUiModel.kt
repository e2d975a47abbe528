/*
 * Holds a subscription's name and a nullable expiry string for display.
 */
package app.subscriptions.ui

data class SubscriptionInfoUiModel(
    val name: String,
    val expiryDate: String?
)
