/*
 * Holds composable function values for a settings screen, each forwarding to a draw method on a
 * private nested object. The content value arranges four rows in a column. The analytics,
 * language, decimal-places and currency row bodies each read their state from
 * LocalViewModel.current and send user choices back through its setter methods. The spinner rows
 * pass on only the selected index, never the selected item.
 */
package app.settings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.designsystem.AppSpinner
import app.designsystem.SpacerHorizontal

// Composable lambdas shared by the settings screen: the padded content column, the setting rows and the preview body.
internal object SettingsScreenLambdas {

    /**
     * Because this is a val in an object, it is built once, so every caller shares the same lambda
     * instance.
     */
    val paddingContent: @Composable (PaddingValues) -> Unit = { padding ->
        SettingsContentLambda.drawContent(padding)
    }

    /**
     * Each row value below passes its RowScope receiver on as an argument, so the composable body
     * lives in a private object rather than in the lambda.
     */
    val analyticsRow: @Composable RowScope.() -> Unit = {
        AnalyticsRowLambda.drawRow(this)
    }

    val modeRow: @Composable RowScope.() -> Unit = {
        ModeRowLambda.drawRow(this)
    }

    val dropdownRow: @Composable RowScope.() -> Unit = {
        DropdownRowLambda.drawRow(this)
    }

    val noteRow: @Composable RowScope.() -> Unit = {
        NoteRowLambda.drawRow(this)
    }

    val settingsPreview: @Composable () -> Unit = {
        SettingsPreviewLambda.drawPreview()
    }

    private object SettingsContentLambda {
        @Composable
        fun drawContent(padding: PaddingValues) {
            // Only the top inset of padding is applied. The side insets are replaced by a fixed
            // 16dp and the bottom inset is not used.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = padding.calculateTopPadding())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                AnalyticsRow()
                LanguageRow()
                QuantityDecimalPlacesRow()
                CurrencyRow()
            }
        }
    }

    private object AnalyticsRowLambda {
        @Composable
        fun drawRow(scope: RowScope) {
            // The switch is controlled: it shows analyticsEnabled, and a toggle only hands the new
            // Boolean to onAnalyticsChanged.
            val dataRepository = LocalViewModel.current
            val analyticsEnabled = dataRepository.analyticsEnabled

            Switch(
                checked = analyticsEnabled,
                onCheckedChange = dataRepository::onAnalyticsChanged,
            )
        }
    }

    private object ModeRowLambda {
        @Composable
        fun drawRow(scope: RowScope) {
            // The item argument of onSelected is ignored, so setLanguage gets only the position
            // within languages.
            val dataRepository = LocalViewModel.current
            // The preselected entry is the enum ordinal of the current language, so languages must list
            // entries in the enum's declaration order or the wrong item shows as selected.
            AppSpinner(
                itemList = dataRepository.languages,
                onSelected = { index, _ -> dataRepository.setLanguage(index) },
                modifier = Modifier.width(200.dp),
                index = dataRepository.selectedLanguage.ordinal,
            )
        }
    }

    private object DropdownRowLambda {
        @Composable
        fun drawRow(scope: RowScope) {
            val dataRepository = LocalViewModel.current
            // Unlike the language row, this call supplies the current value and no index. The
            // chosen position in decimalPlaceOptions goes to setDecimalPlaces.
            AppSpinner(
                value = dataRepository.selectedDecimalPlaces,
                itemList = dataRepository.decimalPlaceOptions,
                onSelected = { index, _ -> dataRepository.setDecimalPlaces(index) },
                modifier = Modifier.width(80.dp),
            )
        }
    }

    private object NoteRowLambda {
        @Composable
        fun drawRow(scope: RowScope) {
            val dataRepository = LocalViewModel.current
            // This follows the same value-plus-index pattern as the decimal-places row, using
            // currencies and setCurrency.
            AppSpinner(
                value = dataRepository.selectedCurrency,
                itemList = dataRepository.currencies,
                onSelected = { index, _ -> dataRepository.setCurrency(index) },
                modifier = Modifier.width(200.dp),
            )
            // Keeps 4dp between the currency spinner and the currency symbol.
            SpacerHorizontal(4.dp)
            Text(dataRepository.currencySymbol)
        }
    }

    private object SettingsPreviewLambda {
        @Composable
        fun drawPreview() {
            // The preview composes SettingsScreenContent with no arguments.
            SettingsScreenContent()
        }
    }
}
