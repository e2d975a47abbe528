/*
 * Installed as a Robolectric shadow, it makes GoogleApiAvailability.isGooglePlayServicesAvailable
 * answer SUCCESS for any context.
 */
package ru.veldabex.telvitro.screens

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A device with Google Play services, which Robolectric's has not: the availability check passes. */
@Implements(GoogleApiAvailability::class)
class PlayServicesPresent {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}
