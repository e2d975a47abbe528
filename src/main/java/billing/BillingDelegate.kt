/*
 * Forwards each intent that starts or resumes the activity to StoreBillingClient, which reads any
 * payment result the intent carries.
 */
package billing

import android.content.Intent
import javax.inject.Inject
import store.billing.StoreBillingClient

/**
 * Hands the intents that start or resume the activity to the store, which may carry a payment's
 * result.
 */
class BillingDelegate @Inject constructor() {
    fun handleIntent(intent: Intent?) = StoreBillingClient.onNewIntent(intent)
}
