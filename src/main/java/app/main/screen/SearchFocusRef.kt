package app.main.screen

/**
 * Bound reference to `MainScreen.setSearchActive`; every focus change is forwarded as is.
 */
internal class SearchFocusRef(private val receiver: MainScreen) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        this.receiver.setSearchActive(value)
    }
}
