/*
 * Shows a modal dialog where the user enters a quantity in a digit text field and either confirms
 * or cancels it. The typed text lives in local Compose state seeded from the quantity argument.
 * The OK button and the keyboard Done action both pass the current text to
 * onConfirmIngredientQuantity. Cancel and outside dismissal call onDismissRequest.
 */
package app.product.quantity

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.designsystem.AppButton
import app.designsystem.DigitTextField
import designsystem.compose.Strings

@Composable
fun QuantityDialog(
    onDismissRequest: () -> Unit,
    onConfirmIngredientQuantity: (String) -> Unit,
    quantity: String = "",
) {
    // The local var shadows the parameter. Because remember keeps only the first value, a later
    // change to the argument does not reset the text: opened with "3" and edited to "35", it stays
    // "35".
    var quantity by remember { mutableStateOf(quantity) }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            AppButton.Text(
                onClick = { onConfirmIngredientQuantity(quantity) },
                title = stringResource(android.R.string.ok)
            )
        },
        dismissButton = {
            AppButton.Text(
                onClick = onDismissRequest,
                title = stringResource(android.R.string.cancel)
            )
        },
        text = {
            DigitTextField(
                value = quantity,
                onValueChange = { quantity = it },
                hint = stringResource(Strings.quantity),
                modifier = Modifier.fillMaxWidth(),
                enabled = true,
                keyboardActions = KeyboardActions(
                    onDone = { onConfirmIngredientQuantity(quantity) }
                )
            )
        }
    )
}
