/*
 * Forwards each call to clearDescription on the one view model it holds.
 */
package app.main.screen

/* Bound reference to `MainViewModel.clearDescription`. */
internal class WhatsNewDismissRef(private val receiver: MainViewModel) : () -> Unit {
    override fun invoke() {
        this.receiver.clearDescription()
    }
}
