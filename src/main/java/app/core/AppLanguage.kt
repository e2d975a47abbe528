/*
 * Maps a stored code back to a language; an unknown code such as "de" falls back to SYSTEM.
 */
package app.core

import java.util.Locale

/**
 * The languages the app can be shown in, in the order the settings list them. An empty code
 * follows the device.
 */
enum class AppLanguage(val code: String, val locale: Locale) {
    /**
     * Locale.getDefault() is read once, when the enum loads, so later changes to the default
     * locale don't reach SYSTEM's locale.
     */
    SYSTEM("", Locale.getDefault()),
    ENGLISH("en", Locale.ENGLISH),
    RUSSIAN("ru", Locale("ru"));

    companion object {
        fun fromCode(code: String) = entries.firstOrNull { it.code == code } ?: SYSTEM
    }
}
