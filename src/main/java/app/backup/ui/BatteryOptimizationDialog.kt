/*
 * A Material alert dialog whose three outcomes go to separate callbacks: back or an outside tap
 * calls onDismissRequest, the confirm button calls onConfirm, and the dismiss button calls
 * onCancel. It keeps no state of its own, so the caller decides when it shows and whether it shows
 * again.
 */
package app.backup.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.core.R
import app.designsystem.AppButton

/**
 * Asks to exempt the app from battery optimisation, so that weekly backups run: open the settings,
 * don't ask again (cancel), or close.
 */
@Composable
fun BatteryOptimizationDialog(onDismissRequest: () -> Unit, onConfirm: () -> Unit, onCancel: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(stringResource(R.string.battery_title)) },
        text = { Text(stringResource(R.string.battery_text)) },
        confirmButton = { AppButton.Text(onConfirm, R.string.battery_open_settings) },
        dismissButton = { AppButton.Text(onCancel, R.string.battery_dont_ask) },
    )
}
