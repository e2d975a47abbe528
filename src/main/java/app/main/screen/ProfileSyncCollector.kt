package app.main.screen

import androidx.compose.runtime.MutableState

/** Follows the pager: the page shown becomes the selected tab and is told to the view model. */
internal fun ProfileSyncCollector(viewModel: MainViewModel, state: MutableState<Tab>): suspend (Int) -> Unit = { page ->
    state.value = Tab.entries[page]
    viewModel.onTabChanged(state.value)
}
