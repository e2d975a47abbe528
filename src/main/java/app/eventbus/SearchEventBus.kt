/*
 * The on/off flag is kept for late collectors, while a query reaches only the pages collecting at
 * the moment it is set.
 */
package app.eventbus

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Carries the main screen's search (on or off, and the typed query) to the list pages. */
@Singleton
class SearchEventBus @Inject constructor() {
    /**
     * Setting the same value twice emits once, because StateFlow skips equal values.
     */
    private val active = MutableStateFlow(false)
    private val queries = MutableSharedFlow<String>()

    val isActive: StateFlow<Boolean> = active

    val events: Flow<String> = queries

    suspend fun setActive(value: Boolean) {
        active.value = value
    }

    suspend fun setQuery(query: String) = queries.emit(query)
}
