/*
 * Provides three styles of Compose button: Main, Secondary and Text. Each style has an overload
 * that takes a string resource id, resolves it with stringResource and passes the result to the
 * overload that takes a plain String. Every String overload builds a material3 Button with 4 dp
 * rounded corners, the shared horizontal padding and 16 sp text. The styles differ in height,
 * container color, border and an optional leading icon. Colors come from AppColors, with a second
 * color supplied through forDark.
 */
package app.designsystem

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import designsystem.compose.forDark
import designsystem.theme.AppColors

object AppButton {

    /**
     * Every style uses this value, so all buttons get 24 dp left and right padding and zero
     * vertical padding, which leaves the fixed heights to set the size.
     */
    private val contentPadding = PaddingValues(horizontal = 24.dp)

    @Composable
    fun Main(
        onClick: () -> Unit,
        @StringRes titleRes: Int,
        modifier: Modifier = Modifier,
    ) {
        Main(onClick, stringResource(titleRes), modifier = modifier)
    }

    @Composable
    fun Main(
        onClick: () -> Unit,
        title: String,
        modifier: Modifier = Modifier,
    ) {
        // The 40 dp height is appended to the caller's modifier; Secondary and Text use 32 dp
        // instead.
        Button(
            modifier = modifier.height(40.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AppColors.primary().forDark(AppColors.primaryDark()),
            ),
            contentPadding = contentPadding,
            onClick = onClick,
        ) {
            // The named arguments text, color and fontSize match the material3 Text rather than
            // this object's Text overloads, which require onClick.
            Text(
                text = title,
                color = AppColors.onPrimary(),
                fontSize = 16.sp,
            )
        }
    }

    /**
     * iconRes defaults to zero, which the String overload reads as no icon.
     */
    @Composable
    fun Secondary(
        onClick: () -> Unit,
        @StringRes titleRes: Int,
        modifier: Modifier = Modifier,
        @DrawableRes iconRes: Int = zero,
    ) {
        Secondary(onClick, stringResource(titleRes), modifier = modifier, icon = iconRes)
    }

    @Composable
    fun Secondary(
        onClick: () -> Unit,
        title: String,
        modifier: Modifier = Modifier,
        icon: Int = zero,
    ) {
        // Unlike Text, this button draws a 1 dp border in the same color as its label and icon.
        Button(
            modifier = modifier.height(32.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AppColors.background(),
            ),
            contentPadding = contentPadding,
            onClick = onClick,
            border = BorderStroke(1.dp, AppColors.primary().forDark(AppColors.onPrimary())),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Zero means no icon, so a call with the default icon = 0 renders only the label,
                // while a nonzero drawable id is drawn 8 dp before the title.
                if (icon != 0) {
                    AppIcon(
                        icon,
                        tint = AppColors.primary().forDark(AppColors.onPrimary()),
                    )
                }
                Text(
                    text = title,
                    color = AppColors.primary().forDark(AppColors.onPrimary()),
                    fontSize = 16.sp,
                )
            }
        }
    }

    @Composable
    fun Text(
        onClick: () -> Unit,
        @StringRes titleRes: Int,
        modifier: Modifier = Modifier,
    ) {
        // This resolves to the String overload below, because onClick and the resolved title fill
        // its first two parameters.
        Text(onClick, stringResource(titleRes), modifier = modifier)
    }

    @Composable
    fun Text(
        onClick: () -> Unit,
        title: String,
        modifier: Modifier = Modifier,
    ) {
        // Same shape, padding and background as Secondary, but with no border and no icon slot.
        Button(
            modifier = modifier.height(32.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = AppColors.background(),
            ),
            contentPadding = contentPadding,
            onClick = onClick
        ) {
            Text(
                text = title,
                color = AppColors.primary().forDark(AppColors.onPrimary()),
                fontSize = 16.sp,
            )
        }
    }

    /**
     * Default for both icon parameters; Secondary compares the icon against 0 to decide whether to
     * draw it.
     */
    private const val zero = 0
}
