/*
 * Builds the settings screen in Compose. SettingsScreen gets a Hilt view model, calls its Attach,
 * and provides it through LocalViewModel, so the nested row composables read it without taking
 * parameters. The content is a scaffold with a top bar that handles back clicks, above four
 * labeled rows. Each row goes through the shared SettingRow with a content lambda from
 * SettingsScreenLambdas. When the view model reports needsRecreate, the screen clears that flag
 * and then recreates the activity.
 */
package app.settings.ui

import android.app.Activity
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import designsystem.compose.Strings
import app.designsystem.TitleTopBar
import app.language.LanguageStrings

/**
 * This static local has no default value, so reading it outside SettingsScreen's provider throws.
 * Previews or tests of the inner rows must therefore provide a view model themselves.
 */
internal val LocalViewModel = staticCompositionLocalOf<SettingsViewModel> { error("no ViewModel") }

@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel()) {
    viewModel.Attach()
    CompositionLocalProvider(LocalViewModel provides viewModel) {
        SettingsScreenContent()
        // Recreate the activity once the view model asks for it
        if (viewModel.needsRecreate()) {
            // The cast throws if the composition's context is not itself an Activity.
            val activity = LocalContext.current as Activity
            // Keyed on Unit, the effect launches once each time this branch enters composition.
            // The flag is cleared before recreate because the view model outlives the recreated
            // activity, and a flag left true would trigger another recreation.
            LaunchedEffect(Unit) {
                viewModel.setNeedsRecreate(false)
                activity.recreate()
            }
        }
    }
}

@Composable
internal fun SettingsScreenContent() {
    val viewModel = LocalViewModel.current
    // The title is an empty string, so the top bar shows only its back action.
    Scaffold(
        topBar = { TitleTopBar("", viewModel::onBackClick) }
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {
            AnalyticsRow()
            LanguageRow()
            QuantityDecimalPlacesRow()
            CurrencyRow()
        }
    }
}

@Composable
internal fun AnalyticsRow() {
    SettingRow(Strings.analytics, content = SettingsScreenLambdas.analyticsRow)
}

@Composable
internal fun LanguageRow() {
    SettingRow(LanguageStrings.language, content = SettingsScreenLambdas.modeRow)
}

@Composable
internal fun QuantityDecimalPlacesRow() {
    SettingRow(Strings.quantityDecimalPlaces, content = SettingsScreenLambdas.dropdownRow)
}

@Composable
internal fun CurrencyRow() {
    SettingRow(Strings.currency, horizontalArrangement = Arrangement.End, content = SettingsScreenLambdas.noteRow)
}

@Composable
private fun SettingRow(
    @StringRes labelRes: Int,
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.SpaceBetween,
    content: @Composable RowScope.() -> Unit
) {
    // Each row is at least 44dp tall, fills the full width and centers its children vertically.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight 1f, the label takes all the width the content leaves over, which pushes the
        // content to the end of the row.
        Text(stringResource(labelRes), Modifier.weight(1f))
        content()
    }
}
