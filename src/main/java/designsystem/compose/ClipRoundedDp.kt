package designsystem.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp

/** Clips to rounded corners of the given size in dp. */
@Stable
fun Modifier.clipRounded(size: Dp) = clip(RoundedCornerShape(size))
