/*
 * Checks that SettingsRepository and AppState keep their values in the preferences file named
 * settings. Fresh instances must read what earlier ones wrote, and clearing and resetting must
 * restore the expected values.
 */
package app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Each call wraps the same preferences file, so a new instance reads what an earlier one
     * wrote. AppState and SettingsRepository share the file, which is why AppState's
     * setFirstLaunch(false) shows up in the settings' isFirstLaunch.
     */
    private fun storage() = PreferenceStorage(context.getSharedPreferences("settings", Context.MODE_PRIVATE))

    @Test
    fun settingsAndAppStatePersistAcrossNewInstances() {
        // A fresh file gives the defaults: isFirstLaunch is true and there are 2 decimal places.
        SettingsRepository(storage()).apply {
            assertTrue(isFirstLaunch)
            assertEquals(2, quantityDecimalPlaces)
            currency = "€"
            quantityDecimalPlaces = 3
            isLocalEveryWeek = true
        }
        AppState(storage()).apply {
            setFirstLaunch(false)
            setLeftToSaveObjectsForRate(1)
        }

        val settings = SettingsRepository(storage())
        val state = AppState(storage())
        assertEquals("€", settings.currency)
        assertEquals(3, settings.quantityDecimalPlaces)
        assertTrue(settings.isLocalEveryWeek)
        assertFalse(settings.isFirstLaunch)
        assertEquals(1, state.leftToSaveObjectsForRate)

        // The reset puts the countdown back to 4. clearSettings makes isFirstLaunch true again but
        // keeps the currency, so it does not wipe every key.
        state.resetLeftToSaveObjectsForRate()
        settings.clearSettings()
        assertEquals(4, AppState(storage()).leftToSaveObjectsForRate)
        assertTrue(SettingsRepository(storage()).isFirstLaunch)
        assertEquals("€", SettingsRepository(storage()).currency)
    }
}
