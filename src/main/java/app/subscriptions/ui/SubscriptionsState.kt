/*
 * The screen reads the values and calls the actions; isBillingReady is the only member that code
 * holding the state can set.
 */
package app.subscriptions.ui

/**
 * What the subscriptions screen shows and what its buttons do. The actions do nothing by default,
 * so a preview need only give the values.
 */
interface SubscriptionsState {
    val subscriptionList: List<String>
    val purchaseInfo: SubscriptionType?
    val restoreInfo: SubscriptionType?
    val subscriptionStatus: SubscriptionInfoUiModel?
    val isLoading: Boolean
    val errorMessage: String?
    val toastMessage: String?
    val isSubscriptionActive: Boolean
    var isBillingReady: Boolean

    fun openManageSubscriptions() {}

    fun startPurchase() {}

    fun restoreSubscriptions() {}

    fun startRestore() {}

    fun openMigrationGuide() {}

    fun observeSubscriptionResults() {}

    fun closeScreen() {}
}
