/*
 * Hilt's singleton scope gives the sender and the collecting page the same instance.
 */
package app.eventbus

import app.action.CreateAction
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Carries the main screen's floating-button presses to the list page that is shown. */
@Singleton
class FloatingActionEventBus @Inject constructor() {
    /**
     * No replay and no buffer, so send waits for the current collectors, and a press sent while
     * none is collecting is lost.
     */
    private val actions = MutableSharedFlow<CreateAction>()

    val events: Flow<CreateAction> = actions

    suspend fun send(action: CreateAction) = actions.emit(action)
}
