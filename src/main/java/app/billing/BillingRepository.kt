package app.billing

/**
 * The billing repository under the name the subscriptions screen imports it by.
 */
typealias BillingRepository = billing.BillingRepository
