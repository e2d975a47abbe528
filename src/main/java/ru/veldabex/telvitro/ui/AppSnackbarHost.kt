/*
 * Renders snackbars from the given host state with the app's own look. Each message is drawn as a
 * Snackbar with 12 dp padding and a text color chosen through forDark from two AppColors values. A
 * close button appears only when the snackbar's visuals request a dismiss action.
 */
package ru.veldabex.telvitro.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import designsystem.compose.forDark

@Composable
fun AppSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied twice: once to the host and once, with padding added, to
    // each snackbar it shows.
    SnackbarHost(
        hostState = hostState,
        modifier = modifier,
        snackbar = { data ->
            val visuals = data.visuals
            Snackbar(
                dismissAction = if (visuals.withDismissAction) {
                    {
                        // Dismissing removes the current snackbar and resumes the pending
                        // showSnackbar call with a Dismissed result.
                        IconButton(onClick = { data.dismiss() }) {
                            Icon(Icons.Default.Close, contentDescription = null)
                        }
                    }
                } else {
                    // Null leaves the Snackbar without a dismiss slot, so it shows only the
                    // message.
                    null
                },
                modifier = modifier.padding(12.dp),
                content = {
                    Text(
                        text = visuals.message,
                        color = forDark(AppColors.textLight, AppColors.textDark)
                    )
                }
            )
        },
    )
}
