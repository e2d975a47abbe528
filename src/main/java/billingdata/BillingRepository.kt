package billingdata

/**
 * The billing repository under the name BillingViewModel imports it by.
 */
typealias BillingRepository = billing.BillingRepository
