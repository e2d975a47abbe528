/*
 * Passes the screen's feedback email action around as a no-argument callback.
 */
package app.main.screen

/* Bound reference to `MainScreen.sendFeedbackEmail`. */
internal class FeedbackClickRef(private val receiver: MainScreen) : () -> Unit {
    override fun invoke() {
        this.receiver.sendFeedbackEmail()
    }
}
