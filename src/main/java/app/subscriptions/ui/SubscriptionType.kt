/*
 * Pairs a title with an optional free-trial count; default's title is "-".
 */
package app.subscriptions.ui

data class SubscriptionType(
    val title: String,
    val freeTrial: Int? = null,
) {
    companion object {
        val default = SubscriptionType("-")
    }
}
