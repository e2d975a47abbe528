package app.designsystem

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Takes the column's free height in proportion to its weight.
 */
@Composable
fun ColumnScope.SpacerFillColumn(weight: Float = 1f) = Spacer(Modifier.weight(weight))
