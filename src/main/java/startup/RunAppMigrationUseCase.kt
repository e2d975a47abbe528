/*
 * Reads the installed version code from the package manager and raises the stored app version to
 * it when the stored one is lower; the stored version is never lowered.
 */
package startup

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import app.data.AppState
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Brings the stored app version up to the installed one after an update.
 */
class RunAppMigrationUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appState: AppState,
) {
    fun execute() {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val installed = PackageInfoCompat.getLongVersionCode(info).toInt()
        // An equal or higher stored version is left as it is. For example, stored 5 with installed
        // 7 writes 7, while stored 7 with installed 7 writes nothing.
        if (appState.version < installed) appState.setVersion(installed)
    }
}
