/*
 * Shows an indeterminate spinner centered on a full-width strip, tinted with the overlay color at
 * half alpha. It takes no parameters, and since no height is set, the strip is only as tall as the
 * spinner.
 */
package app.designsystem

import designsystem.theme.AppColors
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

@Composable
fun AppCircularProgress() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.overlay.copy(alpha = 0.5f))
            // Consumes pointer input so content below the overlay is not reachable
            .pointerInput(Unit) {},
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}
