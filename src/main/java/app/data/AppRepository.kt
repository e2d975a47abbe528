/*
 * Reads the package name and version name from PackageManager on every access, caching nothing; a
 * missing version name reads as an empty string. appVersion and versionName() return the same
 * value.
 */
package app.data

import android.content.Context
import javax.inject.Inject
import dagger.hilt.android.qualifiers.ApplicationContext

/**
 * What the installed app says of itself.
 */
class AppRepository @Inject constructor(@ApplicationContext private val context: Context) {
    fun getAppId(): String = context.packageName

    /** The installed version's name. */
    val appVersion: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    fun versionName(): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
}
