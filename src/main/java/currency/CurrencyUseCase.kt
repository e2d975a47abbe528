/*
 * Builds a Currency from the stored code and falls back to the default locale's currency while
 * that code is empty; an unknown code makes Currency.getInstance throw.
 */
package currency

import app.data.SettingsRepository
import java.util.Currency
import java.util.Locale
import javax.inject.Inject

/**
 * The chosen currency, or the one of the device's locale while none is chosen.
 */
class CurrencyUseCase @Inject constructor(private val settingsRepository: SettingsRepository) {
    fun getCurrency(): Currency = settingsRepository.currency.takeIf { it.isNotEmpty() }
        ?.let { Currency.getInstance(it) }
        ?: Currency.getInstance(Locale.getDefault())
}
