/*
 * Builds app bars on a shared TopBar row: TopBar sets a full-width 56 dp row with vertically
 * centered children and provides a content color to everything inside through LocalContentColor.
 * SearchTopBar and TitleTopBar each put a back button first and give the leftover width to one
 * weighted middle slot. In SearchTopBar that slot is a search field; in TitleTopBar it is a
 * one-line title followed by caller actions.
 */
package app.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import designsystem.compose.forDark
import designsystem.theme.AppColors

@Composable
fun SearchTopBar(
    onBackClick: () -> Unit,
    onSearchChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    searchText: String = "",
) {
    // Order matters here: the shadow is drawn before clipping, so it stays outside the circle
    // shape, while the background is painted inside the clipped pill.
    TopBar(
        modifier = modifier
            .shadow(4.dp, CircleShape)
            .clip(CircleShape)
            .background(forDark(AppColors.surface, AppColors.surfaceDark)),
    ) {
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        // Weight 1f gives the field whatever width the back button leaves.
        SearchField(
            searchText,
            onSearchChange,
            Modifier.weight(1f),
        )
    }
}

@Composable
fun TitleTopBar(
    title: String,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopBar(
        modifier = modifier,
    ) {
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
        SpacerHorizontal(8.dp)
        // The weight keeps actions at their natural width, and long titles are cut to one line
        // with an ellipsis rather than pushing the actions off the bar.
        Text(
            title,
            modifier = Modifier.weight(1f),
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Actions run in RowScope, so they can use weight or align like the other children.
        actions()
    }
}

@Composable
fun TopBar(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    val contentColor = forDark(AppColors.content, AppColors.surface)
    // Providing the color here lets the back icon and the title text inherit it without passing
    // colors to each one.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // Padding comes after the fixed height, so the 4 dp on each side is taken inside the 56 dp
        // row.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            content()
        }
    }
}
