/*
 * Drives the main screen's state, holding Compose-observable fields that the UI reads through
 * getters and that bus subscriptions and user actions write. ensureInitialized subscribes to the
 * toolbar and search buses, loads a what's-new description on the IO dispatcher, and may start the
 * review flow with the Activity stored by Attach. User actions are mostly forwarded to the event
 * buses in viewModelScope coroutines or turned into navigation. Search activity is tracked by the
 * loading flag, which is pushed to the search bus when it changes and reset when the bus reports
 * search as inactive.
 */
package app.main.screen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Spanned
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewModelScope
import app.data.AnalyticsManager
import app.data.AppRepository
import app.data.RemoteConfigRepository
import app.device.DeviceContext
import app.eventbus.FloatingActionEventBus
import app.eventbus.SearchEventBus
import app.eventbus.ToolbarEventBus
import app.route.AboutRoute
import app.route.BackupRoute
import app.route.FaqRoute
import app.route.SettingsRoute
import app.route.SubscriptionsRoute
import app.route.UnitsRoute
import app.startup.ReviewCountdown
import app.startup.UpdateRequirementChecker
import app.startup.WhatsNewHelper
import app.action.CreateAction
import app.action.SelectionState
import app.action.ToolbarEvent
import app.util.DisplayText
import billing.BillingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import designsystem.compose.Strings
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import review.ReviewDelegate
import ru.veldabex.telvitro.ui.ComposeViewModel

@HiltViewModel
class MainViewModel @Inject constructor(
    private val androidService: DeviceContext,
    private val searchEventBus: SearchEventBus,
    private val toolbarEventBus: ToolbarEventBus,
    private val floatingButtonActionEventBus: FloatingActionEventBus,
    private val appRepository: AppRepository,
    private val canCreateUseCase: UpdateRequirementChecker,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val getWhatsNewListUseCase: WhatsNewHelper,
    private val reviewDelegate: ReviewDelegate,
    private val shouldShowRateUseCase: ReviewCountdown,
    private val analyticsRepository: AnalyticsManager,
    private val billingRepository: BillingRepository,
) : ComposeViewModel(), MainScreen, ReviewDelegate {

    private val _toolbarState = mutableStateOf(SelectionState.NONE)
    private val _search = mutableStateOf(EMPTY_STRING)
    private val _loading = mutableStateOf(false)
    private val _feedbackVisible = mutableStateOf(false)
    /**
     * Seeded from the billing state at construction and refreshed again in ensureInitialized.
     */
    private val _showBanner = mutableStateOf(!billingRepository.isPremium())
    private val _title = mutableStateOf<String?>(null)
    private val _message = mutableStateOf<String?>(null)
    private val _description = mutableStateOf<Spanned?>(null)
    /**
     * Read once at construction, while buildMailBody asks the repository again on each call.
     */
    private val appVersion: String = appRepository.versionName()

    /**
     * True only during the 2.5 s window opened by a first back press; onBack reads it to choose
     * between showing the message and leaving.
     */
    private var splashShown = false
    /**
     * A weak reference, so the ViewModel does not keep the Activity alive; it is null before
     * Attach and after onDisposed.
     */
    private var activityRef: WeakReference<Activity?>? = null

    /** Подписка на события шин и загрузка описания. */
    override fun ensureInitialized() {
        super.ensureInitialized()

        setShowBanner(!billingRepository.isPremium())
        // Toolbar state is mirrored one way, from the bus into local state; clearToolbarState
        // writes to the bus and the change returns through this collector.
        viewModelScope.launch { toolbarEventBus.state.collect { setToolbarState(it) } }

        viewModelScope.launch {
            // Only transitions to inactive matter here: they clear both the loading flag and the
            // query text, so the screen leaves search mode whoever turned it off.
            searchEventBus.isActive
                .filter { it == false }
                .collect {
                    setLoading(false)
                    setSearch("")
                }
        }

        viewModelScope.launch {
            // The message is fetched off the main thread, and the result is applied back in
            // viewModelScope.
            val message = withContext(Dispatchers.IO) {
                getWhatsNewListUseCase.getMessage()
            }
            if (message != null) {
                setDescription(message)
            }

            // показываем окно оценки — передаём Activity делегату
            if (shouldShowRateUseCase.advanceCountdown()) {
                val currentActivity = activityRef?.get() ?: return@launch
                onAttachActivity(currentActivity)
            }
        }
    }


    /** Запоминает текущую Activity из композиции */
    @Composable
    override fun Attach() {
        super.Attach()
        // The cast requires the composition's context to be an Activity; each recomposition of
        // Attach replaces the stored reference.
        activityRef = WeakReference(LocalContext.current as Activity)
    }

    /** Освобождение ресурсов VM */
    override fun onDisposed() {
        activityRef?.clear()
        activityRef = null
    }

    override fun getToolbarState(): SelectionState = _toolbarState.value

    override fun isLoading(): Boolean = _loading.value

    override fun getSearch(): String = _search.value

    fun getTitle(): String? = _title.value

    override fun getMessage(): String? = _message.value

    fun getDescription(): Spanned? = _description.value

    override fun isFeedbackVisible(): Boolean = _feedbackVisible.value

    fun getAppVersion(): String = appVersion

    override fun isShowBanner(): Boolean = _showBanner.value

    override fun clearToolbarState() {
        // Skips setting NONE when it is already NONE, so the bus does not get a redundant write.
        if (toolbarEventBus.state.value != SelectionState.NONE) {
            toolbarEventBus.setState(SelectionState.NONE)
        }
    }

    override fun onMenuItemClick(menuItem: MenuItem) {
        // Every menu item but FEEDBACK navigates; FEEDBACK only shows the feedback dialog state.
        when (menuItem) {
            MenuItem.UNITS -> appNavigator.navigate(UnitsRoute.INSTANCE)
            MenuItem.BACKUP -> appNavigator.navigate(BackupRoute.INSTANCE)
            MenuItem.SUBSCRIPTION -> appNavigator.navigate(SubscriptionsRoute.INSTANCE)
            MenuItem.SETTINGS -> appNavigator.navigate(SettingsRoute.INSTANCE)
            MenuItem.FAQ -> appNavigator.navigate(FaqRoute.INSTANCE)
            MenuItem.FEEDBACK -> setFeedbackVisible(true)
            MenuItem.ABOUT -> appNavigator.navigate(AboutRoute.INSTANCE)
        }
    }

    /**
     * Implements ReviewDelegate by passing the Activity straight to the injected delegate.
     */
    override fun onAttachActivity(activity: Activity) {
        reviewDelegate.onAttachActivity(activity)
    }

    override fun onCreateCatalog() {
        viewModelScope.launch {
            floatingButtonActionEventBus.send(CreateAction.CREATE_CATALOG)
        }
    }

    /**
     * A double-back exit: a press at 0 s shows the message, a press at 1 s pops the back stack,
     * and a press at 3 s shows the message again because the flag was reset at 2.5 s.
     */
    override fun onBack() {
        // повторный вызов, пока сообщение показано (2,5 с), закрывает экран
        if (!splashShown) {
            viewModelScope.launch {
                splashShown = true
                setMessage(androidService.getString(Strings.splashText))
                delay(2500)
                splashShown = false
                setMessage(null)
            }
        } else {
            appNavigator.popBackStack()
        }
    }

    override fun setSearchActive(active: Boolean) {
        // Nothing happens if the requested state already matches. For example,
        // setSearchActive(true) while already active neither re-sends nor relaunches.
        if (isLoading() == active) return
        setLoading(active)
        viewModelScope.launch {
            // Publishes the flag just set, so the bus receives the same value as active.
            searchEventBus.setActive(isLoading())
        }
    }

    override fun setFeedbackVisible(visible: Boolean) {
        _feedbackVisible.value = visible
    }

    override fun sendFeedbackEmail() {
        setFeedbackVisible(false)
        val subject = androidService.getString(Strings.feedbackSubject)
        val recipients = arrayOf(androidService.getString(Strings.feedbackEmail))
        // SENDTO with a mailto: URI restricts matching apps to mail handlers, and recipients,
        // subject and body travel as extras.
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, recipients)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, buildMailBody())
        }
        val chooser = Intent.createChooser(emailIntent, subject)
        // A false result means no chooser could be started, and the user then gets a no-email-app
        // message.
        val opened = androidService.startActivitySafely(chooser)
        if (!opened) {
            showMessage(androidService.getString(Strings.noEmailApp))
        }
    }

    override fun onSearchChanged(search: String) {
        setSearch(search)
        // The query is forwarded to the bus only while search is active; otherwise only the local
        // text changes.
        if (isLoading()) {
            viewModelScope.launch {
                searchEventBus.setQuery(search)
            }
        }
    }

    override fun onCreateElement(tab: Tab) {
        viewModelScope.launch {
            // The checker receives true for the products tab only, and a false result blocks
            // creation.
            val isAllow = canCreateUseCase.checkNeedsUpdate(tab == Tab.PRODUCTS)
            if (!isAllow) {
                // The blocked case shows a title built from the remote product limit or component
                // limit, matching the tab, and returns before CREATE_ELEMENT is sent.
                _title.value = if (tab == Tab.PRODUCTS) {
                    androidService.getString(
                        Strings.productsLimit,
                        remoteConfigRepository.getProductLimit()
                    )
                } else {
                    androidService.getString(
                        Strings.itemsLimit,
                        remoteConfigRepository.getComponentLimit()
                    )
                }
                return@launch
            }
            floatingButtonActionEventBus.send(CreateAction.CREATE_ELEMENT)
        }
    }

    override fun setTitle(title: String?) {
        _title.value = title
    }

    /**
     * Another page is shown: the selection and the search belonged to the page before.
     */
    fun onTabChanged(tab: Tab) {
        // Clearing goes through the bus, and setSearchActive(false) does nothing when search was
        // already off.
        clearToolbarState()
        setSearchActive(false)
    }

    fun clearDescription() {
        setDescription(null)
    }

    override fun editCatalog() {
        viewModelScope.launch {
            toolbarEventBus.send(ToolbarEvent.CATALOG_EDIT)
        }
    }

    override fun moveElement() {
        viewModelScope.launch {
            toolbarEventBus.send(ToolbarEvent.MOVE)
        }
    }

    override fun copyElement() {
        viewModelScope.launch {
            toolbarEventBus.send(ToolbarEvent.ELEMENT_COPY)
        }
    }

    override fun deleteElement() {
        viewModelScope.launch {
            toolbarEventBus.send(ToolbarEvent.DELETE)
        }
    }

    private fun buildMailBody(): String {
        val version = appRepository.versionName()
        val device = "${Build.BRAND} ${Build.MODEL}"
        val osVersion = Build.VERSION.RELEASE
        // The device id hash is shortened with DisplayText.abbreviate before it is put in the
        // body.
        val cloudId = DisplayText.abbreviate(analyticsRepository.deviceIdHash)
        // Fills the mail body template with four arguments in order: app version, brand and model,
        // OS release and the abbreviated id.
        return androidService.getString(Strings.mailBody, version, device, osVersion, cloudId)
    }

    private fun setShowBanner(value: Boolean) {
        _showBanner.value = value
    }

    private fun setLoading(value: Boolean) {
        _loading.value = value
    }

    private fun setSearch(value: String) {
        _search.value = value
    }

    /**
     * Public unlike the other setters, and clearDescription passes null through it to hide the
     * what's-new text.
     */
    fun setDescription(spanned: Spanned?) {
        _description.value = spanned
    }

    private fun setMessage(value: String?) {
        _message.value = value
    }

    private fun setToolbarState(value: SelectionState) {
        _toolbarState.value = value
    }

    private companion object {
        private const val EMPTY_STRING = ""
    }
}
