/*
 * Sets up WorkManager by hand with a default configuration, and skips the call when it is already
 * set up, so a second call does nothing.
 */
package startup

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager

/**
 * Runs the library start-up that a merged manifest would run through androidx.startup: WorkManager
 * with its default configuration.
 */
fun initialize(app: Application) {
    if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
}
