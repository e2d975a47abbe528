package designsystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The app's palette.
 */
object AppColors {
    val Green700 = Color(0xFF2E7D32)
    val Green200 = Color(0xFFA5D6A7)
    val Green900 = Color(0xFF1B5E20)
    val White = Color(0xFFFFFFFF)
    val Night = Color(0xFF121212)
    val linkColor = Color(0xFF1565C0)

    @Composable
    fun primary() = Green700

    @Composable
    fun primaryDark() = Green900

    @Composable
    fun onPrimary() = White

    @Composable
    fun background() = MaterialTheme.colorScheme.background
}
