/*
 * Each property is an R.string id, an Int, which callers turn into text in the current locale.
 */
package app.resources

import ru.veldabex.telvitro.R

/**
 * String resources of the subscriptions screen's info lines, plans and purchase errors.
 */
object StringRes {
    val subscriptionTitle = R.string.subscription_title
    val purchaseTitle = R.string.purchase_title
    val restoreTitle = R.string.restore_title
    val manageSubscriptions = R.string.subscription_manage_info
    val migrationNotice = R.string.migration_notice
    val priceFormat = R.string.price_format_month
    val trialFormat = R.string.price_format_year
    val purchaseError = R.string.purchase_error
}
