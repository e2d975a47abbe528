/*
 * Shows the logo, the title and an app id line, and overlays whichever prompts the view model's
 * flags turn on: the notification permission request, the analytics consent sheet and the battery
 * optimisation dialog. Each prompt reports back only through view-model calls, so the composable
 * keeps no state of its own beyond the permission launcher. The consent sheet builds its body from
 * a resource string whose '#' is swapped for a clickable link.
 */
package app.splash

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.designsystem.AppBottomSheet
import app.designsystem.AppButton
import app.designsystem.SpacerVertical
import app.backup.ui.BatteryOptimizationDialog

/**
 * A bottom sheet with a title, a text holding one link and two equal-width buttons; it holds no
 * state, so the caller decides when it shows.
 */
@Composable
private fun aboutAnalyticsDialog(onDismiss: () -> Unit, onConfirm: () -> Unit, onLinkClick: (String) -> Unit) {
    // Swiping the sheet away calls the same callback as the dismiss button, so in the caller it
    // also records declined consent.
    AppBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(16.dp),
    ) {
        Text(
            text = stringResource(analytics.R.string.about_analytics_title),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        SpacerVertical(8.dp)
        // Rebuilt on every recomposition rather than remembered; the stringResource calls work
        // inside it because buildAnnotatedString is inline.
        val linkTextView = buildAnnotatedString {
            val url = stringResource(links.R.string.about_analytics_url)
            // Passing a listener replaces the default URL opening, so the click goes to
            // onLinkClick with the same url.
            val link = LinkAnnotation.Url(
                url,
                TextLinkStyles(
                    style = SpanStyle(color = Color.Blue),
                    hoveredStyle = SpanStyle(textDecoration = TextDecoration.Underline)
                )
            ) { onLinkClick(url) }
            val linkText = stringResource(analytics.R.string.about_analytics_link_text)
            val linkSource = stringResource(analytics.R.string.about_analytics_link_source)
            // 用链接文字替换占位符 '#'
            val builder = StringBuilder(linkSource)
            // The first '#' in the source text marks where the link text goes. indexOf returns -1
            // when there is no '#', and replace then throws, so every translation of the source
            // string must contain one. Only the first '#' is replaced.
            val linkPlaceholderIndex = linkSource.indexOf('#')
            // For example, source "Read # here" with link text "policy" gives index 5. Replacing
            // characters 5 to 6 yields "Read policy here".
            builder.replace(linkPlaceholderIndex, linkPlaceholderIndex + 1, linkText)
            // Nothing is appended before this, so offsets in the builder equal offsets in the
            // replaced string, which the addLink range below relies on.
            append(builder)
            // The link covers the inserted text, not the '#'. In the example above that is
            // characters 5 to 11.
            addLink(link, linkPlaceholderIndex, linkPlaceholderIndex + linkText.length)
        }

        // Text handles the link annotation itself, so a tap on the link reaches its listener with
        // no extra click handler.
        Text(
            text = linkTextView,
            fontSize = 14.sp
        )
        SpacerVertical(8.dp)
        // Each button has weight 1f, so the two split the width left after the 16 dp gap: a 360 dp
        // row gives two 172 dp buttons.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Dismiss comes first, on the left in left-to-right layouts.
            AppButton.Main(
                onClick = onDismiss,
                titleRes = analytics.R.string.about_analytics_dismiss,
                modifier = Modifier.weight(1f),
            )
            AppButton.Main(
                onClick = onConfirm,
                titleRes = analytics.R.string.about_analytics_confirm,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Calls attachContent in the composable body, so it runs on every composition, then draws the
 * content and the prompts; hiltViewModel supplies the same view model across recompositions.
 */
@Composable
fun SplashScreen(viewModel: SplashViewModel = hiltViewModel()) {
    viewModel.attachContent()
    splashScreenContent(appId = viewModel.appId)
    // POST_NOTIFICATIONS is a runtime permission only from API 33. The SDK level is fixed while
    // the app runs, so this launcher keeps a stable place in composition.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val permissionLauncher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { _ ->
            viewModel.onNotificationPermissionDenied()
        }
        // Below API 33 this flag has no effect here. If it turns off and then on again, the effect
        // leaves and re-enters composition and launches the request again.
        if (viewModel.showNotificationDialog) {
            // Launched once while the flag is set, not on every recomposition.
            LaunchedEffect(Unit) { permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) }
        }
    }
    if (viewModel.showRationaleDialog) {
        // Both buttons answer the consent question, confirm with true and dismiss with false, and
        // the link goes to openUrl.
        aboutAnalyticsDialog(
            onDismiss = { viewModel.onAnalyticsConsent(false) },
            onConfirm = { viewModel.onAnalyticsConsent(true) },
            onLinkClick = viewModel::openUrl,
        )
    }
    if (viewModel.showBatteryDialog) {
        // Dismissing, confirming and cancelling each reach their own view-model handler.
        BatteryOptimizationDialog(
            onDismissRequest = viewModel::onBatteryPromptDismissed,
            onConfirm = viewModel::onOpenBatterySettings,
            onCancel = viewModel::onBatteryPromptSkipped
        )
    }
}

/**
 * A centred column holds the 80 dp logo and the 24 sp title with 8 dp between them, and a 12 sp
 * line sits at the bottom edge; the Box fills the screen, so both alignments are measured against
 * it.
 */
@Composable
private fun splashScreenContent(appId: String) {
    // Surface paints the theme's surface colour behind everything and sets the matching content
    // colour.
    Surface {
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null content description marks the logo as decorative, so screen readers skip
                // it.
                Image(
                    painter = painterResource(common.R.drawable.ic_logo),
                    contentDescription = null,
                    modifier = Modifier.size(80.dp)
                )

                // 居中标题
                Text(
                    text = stringResource(common.R.string.splash_title),
                    fontSize = 24.sp
                )
            }

            // 底部信息
            Text(
                text = stringResource(common.R.string.splash_subtitle, appId),
                modifier = Modifier.align(Alignment.BottomCenter),
                fontSize = 12.sp
            )
        }
    }
}
