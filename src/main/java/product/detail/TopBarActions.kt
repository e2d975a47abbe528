/*
 * Renders the detail screen's top bar icon buttons, choosing which ones appear from the state's
 * edit and selection flags.
 */
package product.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.designsystem.AppIconButton
import designsystem.compose.AppIcons

class TopBarActions(private val receiver: ProductDetailState) {
    @Composable
    fun RowScope.renderActions() {
        // Edit mode without selection shows both icons, selection mode shows only delete, and
        // neither mode shows nothing.
        if (receiver.isEditMode && !receiver.isSelectionMode) {
            AppIconButton(
                iconRes = AppIcons.Pdf,
                onClick = PdfClickRef(receiver)
            )
        }

        if (receiver.isEditMode || receiver.isSelectionMode) {
            AppIconButton(
                iconRes = AppIcons.Delete,
                onClick = DeleteClickRef(receiver)
            )
        }
    }
}
