/*
 * Reports whether Google Play services are usable by comparing the app context's availability
 * result with SUCCESS. The availability instance is fetched lazily.
 */
package app.image

import app.device.DeviceContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PlayServicesChecker(private val androidService: DeviceContext) {

    private val availability by lazy { createAvailability() }

    private fun createAvailability(): GoogleApiAvailability {
        return GoogleApiAvailability.getInstance()
    }

    fun isAvailable(): Boolean {
        return availability.isGooglePlayServicesAvailable(androidService.context) == ConnectionResult.SUCCESS
    }
}
