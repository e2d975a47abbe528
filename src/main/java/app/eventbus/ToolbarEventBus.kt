/*
 * The selection flows one way as kept state, and toolbar actions flow the other way as one-off
 * events; one Hilt singleton serves both screens.
 */
package app.eventbus

import app.action.SelectionState
import app.action.ToolbarEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Carries the list's selection to the main screen's toolbar and the toolbar's actions back. */
@Singleton
class ToolbarEventBus @Inject constructor() {
    /**
     * Starts at NONE, so the toolbar has a value before any list reports one, and setState needs
     * no coroutine.
     */
    private val selection = MutableStateFlow(SelectionState.NONE)
    private val actions = MutableSharedFlow<ToolbarEvent>()

    val state: StateFlow<SelectionState> = selection

    val events: Flow<ToolbarEvent> = actions

    fun setState(value: SelectionState) {
        selection.value = value
    }

    suspend fun send(event: ToolbarEvent) = actions.emit(event)
}
