/*
 * Each shown choice is Compose state, seeded from the settings repository or the currency use
 * case, so the screen recomposes when a setter changes it. Decimal places and currency also
 * refresh PriceFormatter's config through applyPriceFormat. A language change instead raises a
 * flag, which is read through needsRecreate and reset through setNeedsRecreate.
 */
package app.settings.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.core.AppLanguage
import app.data.AnalyticsManager
import app.data.SettingsRepository
import app.device.DeviceContext
import app.util.PriceFormatter
import currency.CurrencyUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Currency
import javax.inject.Inject
import ru.veldabex.telvitro.R
import ru.veldabex.telvitro.ui.ComposeViewModel

/**
 * The settings: analytics, the app's language, the decimal places of quantities and the currency.
 * Each choice is stored at once and takes effect at once.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val analyticsManager: AnalyticsManager,
    private val deviceContext: DeviceContext,
    private val currencyUseCase: CurrencyUseCase,
) : ComposeViewModel() {

    var analyticsEnabled by mutableStateOf(settingsRepository.isAnalyticsEnabled)
        private set

    /** The languages' names, in AppLanguage's order. */
    val languages: List<String> = deviceContext.getResources2().getStringArray(R.array.languages).toList()

    /**
     * Holds the AppLanguage itself rather than an index, so setLanguage can compare choices
     * directly.
     */
    var selectedLanguage by mutableStateOf(AppLanguage.fromCode(settingsRepository.lang))
        private set

    /**
     * Five options, "0" to "4", so a choice's index equals its number of places.
     */
    val decimalPlaceOptions: List<String> = (0..MAX_DECIMAL_PLACES).map { it.toString() }

    var selectedDecimalPlaces by mutableStateOf(settingsRepository.quantityDecimalPlaces.toString())
        private set

    /** Currency codes, in alphabetical order. */
    val currencies: List<String> = Currency.getAvailableCurrencies().map { it.currencyCode }.sorted()

    var selectedCurrency by mutableStateOf(currencyUseCase.getCurrency().currencyCode)
        private set

    /** The chosen currency's symbol. */
    var currencySymbol by mutableStateOf(currencyUseCase.getCurrency().symbol)
        private set

    /**
     * Compose state, so a composable reading needsRecreate recomposes when setLanguage sets it.
     */
    private var recreate by mutableStateOf(false)

    fun needsRecreate() = recreate

    fun setNeedsRecreate(value: Boolean) {
        recreate = value
    }

    fun onAnalyticsChanged(enabled: Boolean) {
        analyticsManager.setDataSendingEnabled(enabled)
        analyticsEnabled = enabled
    }

    fun setLanguage(index: Int) {
        // Index 1 picks the second entry of both languages and AppLanguage.entries; an index
        // outside the entries throws.
        val language = AppLanguage.entries[index]
        // Choosing the current language again stores nothing and asks for no recreate.
        if (language == selectedLanguage) return
        selectedLanguage = language
        settingsRepository.lang = language.code
        deviceContext.setLanguage(language.code)
        setNeedsRecreate(true)
    }

    fun setDecimalPlaces(index: Int) {
        // Index 2 gives "2", which is stored as 2 places; an index outside 0..4 throws before
        // anything is stored.
        settingsRepository.quantityDecimalPlaces = decimalPlaceOptions[index].toInt()
        selectedDecimalPlaces = decimalPlaceOptions[index]
        applyPriceFormat()
    }

    fun setCurrency(index: Int) {
        // Stored before applyPriceFormat runs, which reads the currency back through the use case
        // rather than from this index.
        settingsRepository.currency = currencies[index]
        selectedCurrency = currencies[index]
        applyPriceFormat()
    }

    fun onBackClick() {
        appNavigator.back()
    }

    /**
     * Refreshes the shown symbol and PriceFormatter's config together, from the stored decimal
     * places and the use case's currency.
     */
    private fun applyPriceFormat() {
        val currency = currencyUseCase.getCurrency()
        currencySymbol = currency.symbol
        PriceFormatter.setConfig(settingsRepository.quantityDecimalPlaces, currency.symbol)
    }

    private companion object {
        const val MAX_DECIMAL_PLACES = 4
    }
}
