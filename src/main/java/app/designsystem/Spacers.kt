/*
 * Fixed gaps: each spacer sets one dimension and leaves the other at zero, for use between
 * children of a Column or Row.
 */
package app.designsystem

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun SpacerVertical(height: Dp) = Spacer(Modifier.height(height))

@Composable
fun SpacerHorizontal(width: Dp) = Spacer(Modifier.width(width))
