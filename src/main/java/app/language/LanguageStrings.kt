/*
 * Holds the string resource id of the language label, not its text.
 */
package app.language

import ru.veldabex.telvitro.R

/**
 * String resources of the language setting.
 */
object LanguageStrings {
    val language = R.string.language
}
