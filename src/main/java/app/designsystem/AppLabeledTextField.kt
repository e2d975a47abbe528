/*
 * This AppTextField overload, chosen by its String label, wraps Material's filled TextField and
 * cuts input at maxLength. keyboardType only feeds the default keyboardOptions, so passing
 * keyboardOptions leaves it unused. appTextFieldWithHint wraps the same TextField with no label
 * and no length limit.
 */
package app.designsystem

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.TextStyle
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults

/** The app's text field with a label above the text, an error state and a length limit. */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    maxLength: Int = Int.MAX_VALUE,
    readOnly: Boolean = false,
    suffix: String? = null,
    hint: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    minLines: Int = 1,
    // A field of more than one line at least is not single-line.
    singleLine: Boolean = minLines == 1,
) {
    // take cuts the incoming text: pasting 15 characters into an empty field with maxLength 10
    // reports the first 10, and the default Int.MAX_VALUE never cuts.
    TextField(
        value = value,
        onValueChange = { onValueChange(it.take(maxLength)) },
        modifier = modifier,
        readOnly = readOnly,
        label = { Text(label) },
        placeholder = hint?.let { { Text(it) } },
        suffix = suffix?.let { { Text(it) } },
        isError = isError,
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        minLines = minLines,
    )
}

/** The app's text field with a hint shown while it is empty. */
@Composable
fun appTextFieldWithHint(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = false,
    minLines: Int = 1,
    enabled: Boolean = true,
    style: TextStyle? = null,
    colors: TextFieldColors? = null,
) {
    // A null style means TextStyle.Default, not the theme's LocalTextStyle that TextField uses
    // when no style is passed; null colors mean TextFieldDefaults.colors(). Text changes pass
    // through uncut.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        textStyle = style ?: TextStyle.Default,
        placeholder = { Text(hint) },
        isError = isError,
        keyboardOptions = keyboardOptions,
        singleLine = singleLine,
        minLines = minLines,
        colors = colors ?: TextFieldDefaults.colors(),
    )
}
