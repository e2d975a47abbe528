package designsystem.compose

import ru.veldabex.telvitro.R

/**
 * String resources of the About and Settings screens and the search field.
 */
object Strings {
    val supportEmail = R.string.support_email
    val website = R.string.website
    val appName = R.string.app_name
    val versionFormat = R.string.version_format
    val noEmailApp = R.string.no_email_app
    val analytics = R.string.analytics
    val quantityDecimalPlaces = R.string.quantity_decimal_places
    val currency = R.string.currency
    val searchPlaceholder = R.string.search_placeholder
}
