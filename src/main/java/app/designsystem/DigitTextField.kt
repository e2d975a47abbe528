/*
 * Provides a numeric text field built on AppTextField that keeps its own filtered copy of the
 * text. Each edit goes through filterDigits, which keeps only digits, plus at most one separator
 * in decimal mode, and cuts the result to maxLength. The local state and the caller are updated
 * only when the filtered text differs from what is shown. The keyboard type follows isDecimal.
 */
package app.designsystem

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

@Composable
fun DigitTextField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String = "",
    modifier: Modifier = Modifier,
    maxLength: Int = 15,
    isDecimal: Boolean = true,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    prefix: String? = null,
    suffix: String? = null,
    enabled: Boolean = true,
    label: String? = null,
    isError: Boolean = false,
) {
    // Seeded from value again whenever value changes, so a value that loads later shows.
    var text by remember(value) {
        mutableStateOf(value.filterDigits(maxLength, isDecimal))
    }

    AppTextField(
        value = text,
        onValueChange = {
            val filteredText = it.filterDigits(maxLength, isDecimal)
            if (text != filteredText) {
                text = filteredText
                onValueChange(text)
            }
        },
        hint = hint,
        label = label?.let { { Text(it) } },
        isError = isError,
        modifier = modifier,
        prefix = prefix,
        suffix = suffix,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isDecimal) KeyboardType.Decimal else KeyboardType.Number,
            imeAction = imeAction,
        ),
        keyboardActions = keyboardActions,
        enabled = enabled,
    )
}

// Keeps digits only; in decimal mode the first ',' or '.' is kept as well.
private fun String.filterDigits(
    maxLength: Int,
    isDecimal: Boolean,
): String {
    // Starting as true when not in decimal mode means no separator is ever accepted.
    var hasSeparator = !isDecimal
    return filter {
        if (hasSeparator.not() && (it == ',' || it == '.')) {
            hasSeparator = true
            true
        } else {
            it.isDigit()
        }
    }.take(maxLength)
}
