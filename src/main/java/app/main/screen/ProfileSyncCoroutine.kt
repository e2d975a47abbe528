/*
 * Turns the pager's current page into a snapshot flow and collects it in the stored scope, handing
 * each page index to the collector together with the view model and tab state.
 */
package app.main.screen

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/* Watches the pager's current page and hands every change to `ProfileSyncCollector`,
   collecting in the given scope. */
internal class ProfileSyncCoroutine(private val scope: CoroutineScope, private val pagerState: PagerState, private val viewModel: MainViewModel, private val state: MutableState<Tab>) {
    private fun readValue(pagerState: PagerState): Int {
        return pagerState.currentPage
    }

    /**
     * Returns once collection is launched, not when it ends; each call starts another collector.
     */
    suspend fun runSuspend() {
        val scope = this.scope
        snapshotFlow { readValue(pagerState) }
            .onEach(ProfileSyncCollector(viewModel, state))
            .launchIn(scope)
    }
}
