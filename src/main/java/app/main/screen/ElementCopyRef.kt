/*
 * Forwards each invocation to the copy action of the one screen it holds.
 */
package app.main.screen

/* Bound reference to `MainScreen.copyElement`. */
internal class ElementCopyRef(private val receiver: MainScreen) : () -> Unit {
    override fun invoke() {
        this.receiver.copyElement()
    }
}
