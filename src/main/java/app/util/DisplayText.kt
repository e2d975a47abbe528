/*
 * Null-tolerant text helpers: a null message or id becomes an empty string.
 */
package app.util

/** Turns what the app reports into text for the user. */
object DisplayText {
    fun toMessage(message: String?): String = message.orEmpty()

    /** The first eight characters of the id; no id gives an empty text. */
    fun abbreviate(id: String?): String = id.orEmpty().take(8)
}
