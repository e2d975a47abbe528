/*
 * Wraps BasicTextField in Material's DecorationBox, so it looks like the filled TextField while
 * setting its own vertical content padding. One interactionSource is shared by the text field and
 * the decoration, so focus drives both the label and the text colour.
 */
package app.designsystem

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.error
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The app's text field: an optional hint shown while it is empty, prefix and suffix texts. It looks
 * as Material's filled TextField does, but in a box lower than that field's least height (AppSpinner's
 * 46.dp) the padding above and below the text gives way, so the label and the whole value line show;
 * in a box lower than the text itself, the field is clipped as Material's is.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    hint: String = "",
    readOnly: Boolean = false,
    singleLine: Boolean = false,
    label: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    prefix: String? = null,
    suffix: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    enabled: Boolean = true,
    colors: TextFieldColors = TextFieldDefaults.colors(),
    isError: Boolean = false,
) {
    // remember keeps one source across recompositions; a new one each time would lose the focus
    // state.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // The cases are checked in this order, so a disabled field shows the disabled colour even when
    // isError is set, and an error outranks focus.
    val textColor = when {
        !enabled -> colors.disabledTextColor
        isError -> colors.errorTextColor
        focused -> colors.focusedTextColor
        else -> colors.unfocusedTextColor
    }
    // Read here, because stringResource is composable and the semantics block isn't.
    val errorMessage = stringResource(androidx.compose.ui.R.string.default_error_message)
    // Gives the selection handles and highlight the colours from colors, as Material's TextField
    // does.
    CompositionLocalProvider(LocalTextSelectionColors provides colors.textSelectionColors) {
        // defaultMinSize applies only where the parent sets no minimum, and a parent's maximum
        // still caps it, which is how the box below can end up lower than MinHeight.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier
                .then(if (isError) Modifier.semantics { error(errorMessage) } else Modifier)
                .defaultMinSize(TextFieldDefaults.MinWidth, TextFieldDefaults.MinHeight),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = LocalTextStyle.current.merge(TextStyle(color = textColor)),
            cursorBrush = SolidColor(if (isError) colors.errorCursorColor else colors.cursorColor),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            interactionSource = interactionSource,
            singleLine = singleLine,
            decorationBox = { innerTextField ->
                BoxWithConstraints(propagateMinConstraints = true) {
                    // Half of what the box lacks of the least height comes off each side's padding,
                    // down to none; a box lower still clips the field, as Material's TextField is.
                    val squeeze = ((TextFieldDefaults.MinHeight - maxHeight) / 2).coerceAtLeast(0.dp)
                    // Material's own padding is 16dp without a label and 8dp with one. Worked
                    // example: in a 40dp box, squeeze is (56 − 40) / 2 = 8dp, leaving 0dp with a
                    // label and 8dp without. An unbounded height gives a negative squeeze, which
                    // keeps the full padding.
                    val padding = ((if (label == null) 16.dp else 8.dp) - squeeze).coerceAtLeast(0.dp)
                    // Through propagateMinConstraints this gets the box's minimum size, so when
                    // there is room it fills at least MinHeight. visualTransformation has to match
                    // the BasicTextField's, which is None by default, so the decoration sees the
                    // text as drawn. An empty hint gives no placeholder at all.
                    TextFieldDefaults.DecorationBox(
                        value = value,
                        innerTextField = innerTextField,
                        enabled = enabled,
                        singleLine = singleLine,
                        visualTransformation = VisualTransformation.None,
                        interactionSource = interactionSource,
                        isError = isError,
                        label = label,
                        placeholder = if (hint.isNotEmpty()) ({ Text(hint) }) else null,
                        trailingIcon = trailingIcon,
                        prefix = prefix?.let { { Text(it) } },
                        suffix = suffix?.let { { Text(it) } },
                        colors = colors,
                        contentPadding = if (label == null) {
                            // Top and bottom get the squeezed value; start and end keep Material's
                            // defaults.
                            TextFieldDefaults.contentPaddingWithoutLabel(top = padding, bottom = padding)
                        } else {
                            TextFieldDefaults.contentPaddingWithLabel(top = padding, bottom = padding)
                        },
                    )
                }
            },
        )
    }
}
