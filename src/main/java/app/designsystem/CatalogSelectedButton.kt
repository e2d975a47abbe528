/*
 * Shows a full-width, single-line text field that acts as a button, displaying value with a hint
 * string and calling onClick when tapped. The field is always disabled, so it never takes focus or
 * input and passes an empty change callback. The clickable modifier handles the tap instead.
 */
package app.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import designsystem.compose.Strings
import designsystem.compose.forDark
import designsystem.theme.AppColors

@Composable
fun CatalogSelectedButton(
    value: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {

    val hint = stringResource(Strings.hint)
    // With enabled always false, the disabled container and indicator colors are the ones shown.
    // The container color is set the same in every state so the field never looks greyed out.
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = AppColors.fieldBackground,
        unfocusedContainerColor = AppColors.fieldBackground,
        disabledContainerColor = AppColors.fieldBackground,
        focusedIndicatorColor = forDark(AppColors.indicator, AppColors.icon),
        unfocusedIndicatorColor = forDark(AppColors.surface, AppColors.outline),
        disabledIndicatorColor = forDark(AppColors.surface, AppColors.outline)
    )
    // The field itself is disabled; clicks are handled by the modifier
    AppTextField(
        value = value, {} , hint = hint, modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(4.dp))
            .clickable(onClick = onClick),
        enabled = false,
        singleLine = true,
        colors = colors
    )

}
