package app.main.screen

/**
 * Bound reference to `MainScreen.moveElement`, fixed to one screen instance.
 */
internal class MoveRef(private val receiver: MainScreen) : () -> Unit {
    override fun invoke() {
        this.receiver.moveElement()
    }
}
