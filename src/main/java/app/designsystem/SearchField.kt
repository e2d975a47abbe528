/*
 * The field and its caller hold active together: focus changes report through onActiveChange, and
 * the caller passes the value back in. An explicit import makes AppColors here
 * designsystem.theme.AppColors, not the object of that name in this package.
 */
package app.designsystem

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import designsystem.compose.Strings
import designsystem.compose.forDark
import designsystem.theme.AppColors

/**
 * A single-line search text field.
 * While it is not [active], focus is cleared and the query is reset to an empty string.
 *
 * @param value The currently entered query string.
 * @param onValueChange Callback invoked when the query changes.
 * @param modifier Modifier applied to the [OutlinedTextField].
 * @param active Whether the search field is being edited.
 * @param onActiveChange Callback invoked when the focus changes or the clear icon is clicked.
 * @param textColor The color of the input text.
 * @param placeholderColor The color of the placeholder text.
 */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    active: Boolean = false,
    onActiveChange: (Boolean) -> Unit = {},
    textColor: Color = forDark(Color.Black, AppColors.Onyx),
    placeholderColor: Color = forDark(AppColors.Montecarlo, AppColors.Gray3)
) {
    // Read during composition because composition locals cannot be read inside the effect.
    val focusManager = LocalFocusManager.current

    // Keyed on Unit and placed inside the branch, this effect runs once each time the field turns
    // inactive, not on every recomposition while inactive. It is cancelled if the field turns
    // active again first.
    if (!active) {
        // This also runs on first composition when active starts false, so a query the caller
        // passes in at that moment is replaced by an empty string.
        LaunchedEffect(Unit) {
            focusManager.clearFocus()
            onValueChange("")
        }
    }

    // Focus changes drive active. Clearing focus in the effect reports false again, which matches
    // the state already held.
    val fieldModifier = modifier
        .clip(CircleShape)
        .onFocusChanged { onActiveChange(it.isFocused) }

    // A new, complete TextStyle that is not merged with the theme's, so font family and weight are
    // TextStyle's defaults. Its colour is used in every state, whether focused, in error or
    // disabled.
    val textStyle = TextStyle(
        color = textColor,
        fontSize = 16.sp,
    )

    // colors come from the filled field's defaults, so besides the indicator colours set here, the
    // container gets TextFieldDefaults' fill, and the circle clip rounds the whole field. The
    // keyboard shows a search key, but no keyboardActions are passed, so pressing it calls nothing
    // here.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = fieldModifier,
        placeholder = {
            Text(
                text = stringResource(Strings.searchPlaceholder), color = placeholderColor,
            )
        },
        // The clear icon is only shown while the field is active
        trailingIcon = if (active) {
            {
                // Clicking only reports inactive. The focus and query are cleared by the effect
                // above once the caller passes active = false. If the caller ignores the callback,
                // nothing is cleared.
                AppIconButton(
                    iconRes = Drawables.close,
                    tint = forDark(AppColors.Gray2, AppColors.Onyx),
                    onClick = {
                        onActiveChange(false)
                    }
                )
            }
        } else null,
        textStyle = textStyle,
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedIndicatorColor = AppColors.searchIndicator,
            unfocusedIndicatorColor = AppColors.searchIndicator,
        ),
        keyboardOptions = KeyboardOptions(imeAction = androidx.compose.ui.text.input.ImeAction.Search),
    )
}
