/*
 * Converts strings to Float or Double only when they match FloatPattern.regex, returning null
 * instead of throwing.
 */
package app.parse

object FloatingParser {
    fun String.toFloatOrNull() = try {
        if (FloatPattern.regex.matches(this)) toFloat() else null
    } catch (e: NumberFormatException) {
        null
    }

    fun String.toDoubleOrNull() = try {
        if (FloatPattern.regex.matches(this)) toDouble() else null
    } catch (e: NumberFormatException) {
        null
    }
}
