/*
 * Checks PackageHelper and InstantAppCheck against Robolectric's package manager. The app's own
 * package info is read back, an installed app is not instant, and checkPackageUid matches a
 * package only to the uid it is registered for.
 */
package app.context

import android.os.Process
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageHelperTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val helper = PackageHelper(app)

    @Test
    fun thePackageIsReadAndAnInstalledAppIsNoInstantApp() {
        assertEquals(app.packageName, helper.getPackageInfo(app.packageName, 0).packageName)
        assertFalse(helper.isCallerInstantApp())
        assertFalse(InstantAppCheck.isInstantApp(app))
    }

    @Test
    fun aPackageBelongsOnlyToItsOwnUid() {
        // Registers the app's package for this process's uid; other.app is registered for no uid,
        // so it gives false.
        shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
        assertEquals(listOf(true, false), listOf(app.packageName, "other.app").map { helper.checkPackageUid(Process.myUid(), it) })
    }
}
