/*
 * Shows a centered circular progress indicator on a full-width loader background, with the
 * disableTouch modifier applied to the container.
 */
package app.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import designsystem.compose.disableTouch
import designsystem.theme.AppColors

/**
 * Non-restartable, so this is recomposed only together with its caller, never on its own.
 */
@Composable
@NonRestartableComposable
fun Loader(
    modifier: Modifier = Modifier
) {
    // Width always fills the parent, while height comes from the caller's modifier or else the
    // indicator's size.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.loaderBackground)
            .disableTouch(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
