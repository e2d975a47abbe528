/*
 * Builds the drawer menu with a remembered click handler; each click launches the drawer close in
 * the given scope and hands the item to the screen without waiting for the close to finish.
 */
package app.main.screen

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/* Drawer content: a click on an item closes the drawer and passes the item to `MainScreen`. */
internal class DrawerItemListener(private val scope: CoroutineScope, private val drawerState: DrawerState, private val activityRef: MainScreen) {
    @Composable
    fun drawContent() {
        // Keyed on all three fields, so the lambda survives recomposition until one of them
        // changes.
        val listener = remember(this.scope, this.drawerState, this.activityRef) {
            { drawerItem: MenuItem -> this.onDrawerItemClicked(scope, activityRef, drawerState, drawerItem) }
        }
        DrawerMenu(listener)
    }

    private fun onDrawerItemClicked(scope: CoroutineScope, activity: MainScreen, drawerState: DrawerState, drawerItem: MenuItem): Unit {
        scope.launch {
            DrawerActionCoroutine(drawerState).runSuspend()
        }
        activity.onMenuItemClick(drawerItem)
        return Unit
    }
}
