/*
 * The call suspends until the drawer's open animation finishes or is cancelled.
 */
package app.main.screen

import androidx.compose.material3.DrawerState

/* Opens the navigation drawer. */
internal class LoadCoroutine(private val drawerState: DrawerState) {
    suspend fun runSuspend() {
        this.drawerState.open()
    }
}
