package app.util

/**
 * Turns what the billing layer reports into text for the user.
 */
object DatabaseRepository {
    fun toMessage(message: String?): String = message.orEmpty()
}
