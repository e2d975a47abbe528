/*
 * Maps the names the screens use onto string resource IDs, so a name and the resource it reads may
 * differ, as with title reading R.string.name.
 */
package designsystem.compose

import ru.veldabex.telvitro.R

/**
 * The app's texts, under the names the screens use.
 */
object Strings {
    /**
     * Each value is an Int resource ID; resolve it with stringResource or a Context.
     */
    val supportEmail = R.string.support_email
    val website = R.string.website
    val appName = R.string.app_name
    val versionFormat = R.string.version_format
    val noEmailApp = R.string.no_email_app
    val analytics = R.string.analytics
    val quantityDecimalPlaces = R.string.quantity_decimal_places
    val currency = R.string.currency
    val searchPlaceholder = R.string.search_placeholder
    val mainProducts = R.string.main_products
    val mainComponents = R.string.main_components
    val deleteConfirmation = R.string.delete_confirmation
    val ok = R.string.ok
    val faq = R.string.faq
    val feedbackWarning = R.string.feedback_warning
    val splashText = R.string.splash_text
    val feedbackSubject = R.string.feedback_subject
    val feedbackEmail = R.string.feedback_email
    val mailBody = R.string.mail_body
    val whatsNewTitle = R.string.whats_new_title
    val whatsNewText = R.string.whats_new_text
    val hint = R.string.hint
    val productsLimit = R.string.products_limit
    val itemsLimit = R.string.items_limit
    val menuUnits = R.string.menu_units
    val menuBackup = R.string.menu_backup
    val menuSubscription = R.string.menu_subscription
    val menuSettings = R.string.menu_settings
    val menuFeedback = R.string.menu_feedback
    val menuAbout = R.string.menu_about
    val quantity = R.string.quantity
    val createComponent = R.string.createComponent
    val title = R.string.name
    val description = R.string.description
    val catalogNotSelectable = R.string.catalog_not_selectable
    /**
     * Reads component_price, not a resource named price.
     */
    val price = R.string.component_price
    val image = R.string.image
    val gallery = R.string.gallery
    val camera = R.string.camera
    val unit = R.string.unit
    val save = R.string.save
    val pdfSettings = R.string.pdfSettings
    val pdfShowImage = R.string.pdfShowImage
    val pdfShowDescription = R.string.pdfShowDescription
    /**
     * These names read details_format and component_price_format; those resources, not these
     * names, fix the format arguments.
     */
    val quantity_format = R.string.details_format
    val price_format = R.string.component_price_format
    /**
     * The same resource as description, so both show one text and editing that text changes both.
     */
    val note_title = R.string.description
}
