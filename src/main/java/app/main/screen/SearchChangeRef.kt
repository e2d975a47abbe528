package app.main.screen

/**
 * Bound reference to `MainScreen.onSearchChanged`; each new text is passed unchanged.
 */
internal class SearchChangeRef(private val receiver: MainScreen) : (String) -> Unit {
    override fun invoke(p0: String) {
        this.receiver.onSearchChanged(p0)
    }
}
