/*
 * Builds the store's manage-subscriptions intent for this app's own package name and hands it to
 * startActivitySafely.
 */
package app.usecase

import app.device.DeviceContext
import javax.inject.Inject
import store.billing.StoreBillingClient

/**
 * Opens the store's page where the user manages this app's subscriptions.
 */
class OpenManageSubscriptionsUseCase @Inject constructor(private val deviceContext: DeviceContext) {
    fun open() {
        deviceContext.startActivitySafely(StoreBillingClient.manageSubscriptionsIntent(deviceContext.context.packageName))
    }
}
