/*
 * Two values the screen shows and three tap callbacks; subtitle may be null.
 */
package app.about

/**
 * What the About screen shows and what its taps do.
 */
interface AboutActions {
    val appVersion: String
    val subtitle: String?

    fun onLinkClick()

    fun onEmailClick()

    fun onBackClick()
}
