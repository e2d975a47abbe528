package app.main.screen

/**
 * Bound reference to `MainScreen.editCatalog`, fixed to one screen instance.
 */
internal class CatalogEditRef(private val receiver: MainScreen) : () -> Unit {
    override fun invoke() {
        this.receiver.editCatalog()
    }
}
