/*
 * Draws the About screen: a top bar with a back button, a centred logo with the app name and
 * version, and at the bottom the support e-mail, the website link and an optional subtitle.
 * AboutScreen provides the view model through a composition local, so the private composables read
 * its state and send clicks to it without passing parameters. Each click goes to the matching
 * AboutActions method.
 */
package app.about

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.designsystem.AppImage
import app.designsystem.TitleTopBar
import app.designsystem.SpacerFillColumn
import app.designsystem.SpacerVertical
import designsystem.compose.Drawables
import designsystem.compose.Strings
import designsystem.theme.AppColors

/**
 * The default factory throws, so reading this local anywhere outside the provider in AboutScreen
 * fails at once instead of yielding a missing action handler.
 */
private val LocalAboutViewModel =
    compositionLocalOf<AboutActions> { throw IllegalStateException("no ViewModel") }

@Composable
fun AboutScreen(viewModel: AboutViewModel = hiltViewModel()) {
    // Runs on every composition of AboutScreen, before the content below receives the view model.
    viewModel.attachContent()
    CompositionLocalProvider(LocalAboutViewModel provides viewModel) {
        AboutScreenContent()
    }
}

@Composable
private fun AboutScreenContent() {
    val viewModel = LocalAboutViewModel.current
    // The top bar gets an empty title because the app name is shown in the body instead.
    Scaffold(
        topBar = {
            TitleTopBar(
                title = "",
                onBackClick = viewModel::onBackClick,
            )
        },
    ) {
        // Scaffold's inner padding comes first so the content clears the top bar, then 16 dp side
        // margins are added.
        Column(modifier = Modifier.fillMaxSize().padding(it).padding(horizontal = 16.dp)) {
            Column(modifier = Modifier.fillMaxSize().padding(top = 32.dp)) {
                // weight(1f) gives this column all the height left after BottomContent is
                // measured, which pushes the links to the bottom of the screen.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    CenterContent()
                }
                BottomContent()
            }
        }
    }
}

@Composable
private fun ColumnScope.BottomContent() {
    val viewModel = LocalAboutViewModel.current
    // The column itself sits at the start edge of its parent, while its children are centred
    // within the column's own width, which is the width of its widest line.
    Column(
        modifier = Modifier.align(Alignment.Start).padding(bottom = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ClickableText(
            text = stringResource(Strings.supportEmail),
            onClick = viewModel::onEmailClick,
        )
        SpacerVertical(16.dp)
        ClickableText(
            text = stringResource(Strings.website),
            onClick = viewModel::onLinkClick,
        )
        // The spacer and the subtitle are added only when subtitle is non-null, so no stray 4 dp
        // gap appears while it is still unset.
        viewModel.subtitle?.let { subtitle ->
            SpacerVertical(4.dp)
            Text(
                text = subtitle,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun ColumnScope.CenterContent() {
    val viewModel = LocalAboutViewModel.current
    Column(
        modifier = Modifier.fillMaxWidth().align(Alignment.End),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SpacerFillColumn(0.3f)
        AppImage(
            modifier = Modifier.size(80.dp),
            id = Drawables.logo,
        )
        SpacerVertical(8.dp)
        Text(
            text = stringResource(Strings.appName),
            fontSize = 28.sp,
        )
        // appVersion is passed as the format argument of the versionFormat string resource.
        Text(
            text = stringResource(Strings.versionFormat, viewModel.appVersion),
            fontSize = 14.sp,
        )
        SpacerFillColumn(0.7f)
    }
}

@Composable
private fun ClickableText(text: String, onClick: () -> Unit) {
    // The whole text is the click target; the link colour and the underline mark it as tappable.
    Text(
        text = text,
        modifier = Modifier.clickable(onClick = onClick),
        color = AppColors.linkColor,
        fontSize = 14.sp,
        textDecoration = TextDecoration.Underline,
    )
}
