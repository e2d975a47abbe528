/*
 * Wraps content in MaterialTheme with a colour scheme picked by the system's dark setting. Dark
 * uses Green200 and Night, light uses Green700 and White, and other scheme colours keep Material 3
 * defaults. AppColors here is the designsystem one, not the object in this package.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import designsystem.theme.AppColors

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    val colorScheme = if (isSystemInDarkTheme()) {
        darkColorScheme(primary = AppColors.Green200, background = AppColors.Night, surface = AppColors.Night)
    } else {
        lightColorScheme(primary = AppColors.Green700, background = AppColors.White, surface = AppColors.White)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
