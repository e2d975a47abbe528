package app.designsystem

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Takes the room a row leaves over. */
@Composable
fun RowScope.WeightSpacer() = Spacer(Modifier.weight(1f))

/** Takes the room a column leaves over. */
@Composable
fun ColumnScope.SpacerWeight() = Spacer(Modifier.weight(1f))
