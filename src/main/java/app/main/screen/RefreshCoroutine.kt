/*
 * The call suspends until the drawer has finished closing or is cancelled.
 */
package app.main.screen

import androidx.compose.material3.DrawerState

/* Closes the navigation drawer. */
internal class RefreshCoroutine(private val drawerState: DrawerState) {
    suspend fun runSuspend() {
        this.drawerState.close()
    }
}
