/*
 * Builds the main screen: a drawer wraps a scaffold whose top bar, bottom bar, floating buttons
 * and horizontal pager all read one view model through a composition local. Tab selection flows
 * one way. Tapping a tab only scrolls the pager, and a collector on the pager's current page
 * writes the tab back and reports it to the view model. The view model's selection state switches
 * the toolbar between search mode and an action bar, and hides the floating buttons. Dialogs, the
 * snackbar and the what's-new sheet appear only while their view model value is non-null or
 * flagged.
 */
package app.main.screen

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.designsystem.Drawables
import designsystem.compose.Strings
import designsystem.compose.forDark
import designsystem.theme.AppColors
import app.designsystem.AppButton
import app.designsystem.AppIcon
import app.designsystem.AppIconButton
import app.designsystem.components.AppSpacerFillRow
import app.designsystem.SearchField
import ru.veldabex.telvitro.navigation.LocalNavigator
import app.route.SubscriptionsRoute
import app.action.SelectionState
import kotlinx.coroutines.launch

/**
 * The default of zero padding applies when this is read outside the scaffold; inside
 * MainScreenContent it carries the scaffold's padding so pager pages can inset their content.
 */
val LocalContentPadding = staticCompositionLocalOf { PaddingValues(0.dp) }
/**
 * Has no usable default: reading it outside the provider in MainScreenContent throws, so only code
 * composed below the drawer can read it.
 */
val LocalDrawerState = staticCompositionLocalOf<DrawerState> { error("not set") }
/**
 * Private, so only composables in this file reach the view model; each of them relies on
 * MainScreen having provided it first.
 */
private val LocalMainViewModel = staticCompositionLocalOf<MainScreen> { error("no ViewModel") }

@Composable
fun MainScreen(viewModel: MainViewModel = hiltViewModel()) {
	viewModel.Attach()
	CompositionLocalProvider(LocalMainViewModel provides viewModel) {
		val scope = rememberCoroutineScope()
		// Saved across configuration changes and starts on PRODUCTS; only the pager collector
		// below writes it, never the tab click itself.
		var tab by rememberSaveable { mutableStateOf(Tab.PRODUCTS) }
		// The page count follows the enum size, so page index and Tab ordinal map one to one,
		// which the Tab.entries[page] lookups in this file rely on.
		val pagerState = rememberPagerState(pageCount = { Tab.entries.size })

		// Selecting a tab only animates the pager to that ordinal; tab changes later, when the
		// pager's current page changes, so during the animation the bar can still show the old
		// tab.
		MainScreenContent(
				pagerState = pagerState,
				tab = tab,
				onTabSelected = { scope.launch { pagerState.animateScrollToPage(it.ordinal) } },
				pageContent = MainScreenComposableSingletons.tabContentLambda
		)

		// The dialog stays while getTitle returns a message; LimitMessageDialog calls
		// setTitle(null) on each exit path, which removes it on the next recomposition.
		val limitMessage = viewModel.getTitle()
		if (limitMessage != null) {
			LimitMessageDialog(limitMessage)
		}

		// Same pattern: clearDescription on dismiss makes getDescription return null and drops the
		// sheet.
		val whatsNew = viewModel.getDescription()
		if (whatsNew != null) {
			WhatsNewBottomSheet(
				onDismissRequest = viewModel::clearDescription, appVersion = viewModel.getAppVersion(), text = whatsNew)
		}

		// Keep the selected tab in sync with the pager position
		LaunchedEffect(pagerState) {
			// snapshotFlow emits only when currentPage actually changes. For example, swiping from
			// page 0 to page 1 emits 1, sets tab to Tab.entries[1] and notifies the view model
			// once. Keying the effect on pagerState restarts the collector only if that state
			// object changes.
			snapshotFlow { pagerState.currentPage }.collect { page ->
				tab = Tab.entries[page]
				viewModel.onTabChanged(tab)
			}
		}
	}
}

/**
 * Creates the drawer state here and shares it with the toolbar through LocalDrawerState, so the
 * menu button and the back handler act on the same drawer.
 */
@Composable
private fun MainScreenContent(
    pagerState: PagerState,
    tab: Tab,
	onTabSelected: (Tab) -> Unit,
    pageContent: @Composable PagerScope.(Int) -> Unit
) {
	val viewModel = LocalMainViewModel.current
	val drawerState = rememberDrawerState(DrawerValue.Closed)
	val scope = rememberCoroutineScope()

	CompositionLocalProvider(LocalDrawerState provides drawerState) {
		ModalNavigationDrawer(
				drawerContent = {
					ModalDrawerSheet {
						// The drawer close is launched asynchronously, and the view model handles
						// the item immediately without waiting for the close animation to finish.
						DrawerMenu(onItemClick = { item ->
							scope.launch { drawerState.close() }
							viewModel.onMenuItemClick(item)
						})
					}
				},
				drawerState = drawerState
		) {
			// The bottom bar is rebuilt from the current tab on each recomposition; the floating
			// buttons are left out entirely while any selection is active.
			Scaffold(
				topBar = { Toolbar(drawerState) },
				bottomBar = { ScreenBodyContent(tab, onTabSelected, viewModel).drawContent() },
				floatingActionButton = {
					if (viewModel.getToolbarState() == SelectionState.NONE) {
						FloatingButtons(pagerState.currentPage)
					}
				}
			) { padding ->
				CompositionLocalProvider(LocalContentPadding provides padding) {
					// Pages get the scaffold padding through LocalContentPadding rather than as a
					// parameter, since pageContent is a fixed lambda.
					HorizontalPager(state = pagerState, pageContent = pageContent)
				}
			}
		}
	}

	// Composed after the drawer, so the feedback dialog and the snackbar sit above it.
	if (viewModel.isFeedbackVisible()) {
		FeedbackDialogWarning()
	}

	Snackbar()

	// Back closes an open drawer first, otherwise the view model handles it
	BackHandler {
		if (drawerState.isOpen) {
			scope.launch { drawerState.close() }
		} else {
			viewModel.onBack()
		}
	}
}

@Composable
private fun Snackbar() {
    val viewModel = LocalMainViewModel.current
    // Shown only while getMessage is non-null. The full-size box aligned to the bottom centre
    // overlays it on the screen with 16 dp side and bottom margins.
    viewModel.getMessage()?.let { message ->
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).padding(bottom = 16.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Fully qualified because this function's own name, Snackbar, shadows the material3
            // one.
            androidx.compose.material3.Snackbar {
			    Text(text = message, color = forDark(AppColors.surface, AppColors.onSurface))
		    }
        }
	}
}

@Composable
internal fun Toolbar(drawerState: DrawerState) {
    val viewModel = LocalMainViewModel.current
    val noSelection = viewModel.getToolbarState() == SelectionState.NONE
    // Keyed on whether anything is selected. In normal mode there are 8 dp around the pill-shaped
    // bar; during selection it is 0 dp, so the rectangular action bar spans the full width.
    val horizontalPadding = remember(noSelection) {
        if (viewModel.getToolbarState() != SelectionState.NONE) 0.dp else 8.dp
    }
    // A local, unsaved flag; the confirm dialog it controls is composed outside the toolbar box at
    // the end of this function.
    var showDeleteDialog by remember { mutableStateOf(false) }
	val scope = rememberCoroutineScope()

	Box(modifier = Modifier.padding(horizontal = horizontalPadding).padding(top = 4.dp)) {
        ToolbarContainer {
            if (viewModel.getToolbarState() == SelectionState.NONE) {
				AppIconButton(
					iconRes = Drawables.menu,
					onClick = { scope.launch { drawerState.open() } },
					tint = forDark(AppColors.onSurface, AppColors.surface)
				)
                // Both the text and its changes go straight to the view model, so the field keeps
                // no text state of its own here.
                SearchField(
					value = viewModel.getSearch(),
					onValueChange = viewModel::onSearchChanged,
					modifier = Modifier.fillMaxWidth(),
					active = viewModel.isLoading(),
					onActiveChange = viewModel::setSearchActive,
					textColor = forDark(AppColors.textPrimary, AppColors.secondary)
				)
			} else {
				AppIconButton(
					iconRes = Drawables.close,
					onClick = { viewModel.clearToolbarState() },
					tint = forDark(AppColors.onSurface, AppColors.surface)
				)
				AppSpacerFillRow()
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Copy appears only for a single element and edit only for a single catalog;
                    // move and delete follow for every non-NONE selection state.
                    when (viewModel.getToolbarState()) {
						SelectionState.SINGLE_ELEMENT -> AppIconButton(iconRes = Drawables.copy, onClick = viewModel::copyElement)
						SelectionState.SINGLE_CATALOG -> AppIconButton(iconRes = Drawables.edit, onClick = viewModel::editCatalog)
						else -> {}
					}
					AppIconButton(iconRes = Drawables.move, onClick = viewModel::moveElement)
					// Delete only opens a confirmation instead of calling the view model directly.
					AppIconButton(iconRes = Drawables.delete, onClick = { showDeleteDialog = true })
				}
			}
		}
	}

	if (showDeleteDialog) {
		ConfirmDialog(onDismiss = { showDeleteDialog = false })
	}
}

@Composable
private fun ToolbarContainer(content: @Composable RowScope.() -> Unit) {
	// A circle shape gives the pill look in normal mode, and a rectangle is used during selection.
	// Shadow and clip use the same shape so the shadow follows the outline. animateContentSize
	// animates size changes when the row's content switches.
	val shape = if (LocalMainViewModel.current.getToolbarState() == SelectionState.NONE) CircleShape else RectangleShape
	Row(
		modifier = Modifier
			.fillMaxWidth()
			.height(56.dp)
			.shadow(4.dp, shape)
			.clip(shape)
			.background(forDark(AppColors.surface, AppColors.onSurface))
			.padding(horizontal = 16.dp)
			.animateContentSize(),
		verticalAlignment = Alignment.CenterVertically
	) { content() }
}

@Composable
internal fun FloatingButtons(page: Int) {
	val viewModel = LocalMainViewModel.current
	Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
		FloatingActionButton(
			onClick = viewModel::onCreateCatalog,
			modifier = Modifier.size(40.dp),
			shape = CircleShape,
			containerColor = forDark(AppColors.accent, AppColors.accentDark)
		) {
			Icon(painterResource(Drawables.addCatalog), contentDescription = null)
		}
		// The page comes from pagerState.currentPage, so the new element is created for the tab
		// whose page is currently shown.
		FloatingActionButton(
			onClick = { viewModel.onCreateElement(Tab.entries[page]) },
			modifier = Modifier.size(56.dp),
			shape = CircleShape,
			containerColor = forDark(AppColors.accent, AppColors.accentDark)
		) {
			Icon(painterResource(Drawables.add), contentDescription = null)
		}
	}
}

@Composable
private fun RowScope.BarItem(tab: Tab, selected: Boolean, onClick: () -> Unit) {
	val backgroundColor = if (selected) forDark(AppColors.surface, AppColors.accentDark) else AppColors.transparent
	val textColor = if (selected) {
		forDark(AppColors.primary, AppColors.primaryDark)
	} else {
		forDark(AppColors.secondary, AppColors.secondaryDark)
	}
	Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
		// Clicks are disabled on the selected item, so tapping the current tab triggers no pager
		// scroll.
		Box(
			modifier = Modifier
				.clip(RoundedCornerShape(8.dp))
				.size(90.dp, 50.dp)
				.background(backgroundColor)
				.clickable(enabled = !selected, onClick = onClick),
			contentAlignment = Alignment.Center
		) {
			Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
				AppIcon(painter = painterResource(tab.iconRes), tint = textColor)
				Text(text = stringResource(tab.titleRes), color = textColor, fontSize = 12.sp)
			}
		}
	}
}

@Composable
internal fun BottomBar(tab: Tab, onTabSelected: (Tab) -> Unit) {
    NavigationBar(
        modifier = Modifier.height(56.dp),
        containerColor = forDark(AppColors.primary, AppColors.onSurface)
    ) {
        // One item per Tab entry in enum order, matching the pager page indices.
        Tab.entries.forEach { item ->
            val selected = tab == item
			BarItem(tab = item, selected = selected) { onTabSelected(item) }
		}
	}
}

@Composable
private fun ConfirmDialog(onDismiss: () -> Unit) {
    val viewModel = LocalMainViewModel.current
    // The confirm button, the cancel button and outside taps all call onDismiss, which resets
    // showDeleteDialog in Toolbar; only the confirm button also calls deleteElement, after
    // closing.
    AlertDialog(
		onDismissRequest = onDismiss,
		confirmButton = {
                AppButton.Text(
                    onClick = {
                        onDismiss()
                        viewModel.deleteElement()
                    }, titleRes = android.R.string.ok)
            },
			dismissButton = { AppButton.Text(onClick = onDismiss, titleRes = android.R.string.cancel) },
			text = { Text(text = stringResource(Strings.deleteConfirmation)) })
}

@Composable
private fun FeedbackDialogWarning() {
    val viewModel = LocalMainViewModel.current
    // Dismissing hides the dialog via setFeedbackVisible(false). The FAQ button hides it and then
    // opens the FAQ item through the same handler the drawer menu uses.
    AlertDialog(
		onDismissRequest = { viewModel.setFeedbackVisible(false) },
		confirmButton = { AppButton.Text(onClick = viewModel::sendFeedbackEmail, titleRes = Strings.ok) },
        dismissButton = {
            AppButton.Text(
                onClick = {
                    viewModel.setFeedbackVisible(false)
                    viewModel.onMenuItemClick(MenuItem.FAQ)
                }, titleRes = Strings.faq)
        },
        text = { Text(text = stringResource(Strings.feedbackWarning)) })
}

@Composable
private fun LimitMessageDialog(message: String) {
	val viewModel = LocalMainViewModel.current
	val navigator = LocalNavigator.current
	// Each exit path calls setTitle(null), which makes getTitle null so MainScreen stops showing
	// the dialog; OK also navigates to the subscriptions route.
	AlertDialog(
		onDismissRequest = { viewModel.setTitle(null) },
		confirmButton = {
			AppButton.Text(
				onClick = {
					viewModel.setTitle(null)
					navigator.navigate(SubscriptionsRoute.INSTANCE)
				}, titleRes = android.R.string.ok)
		},
		dismissButton = { AppButton.Text(onClick = { viewModel.setTitle(null) }, titleRes = android.R.string.cancel) },
		text = { Text(text = message) })
}
