/*
 * Mirrors billing repository data into Compose state that the SubscriptionsState getters read, so
 * composables recompose whenever a setter writes. ensureInitialized loads the first snapshot on
 * Dispatchers.IO through refreshState and starts listening to billing updates.
 * restoreSubscriptions reconnects and then runs the same refresh. Purchases and restores need the
 * Activity captured by attachContent, share one purchaseJob, and end in handleSubscriptionResult.
 */
package app.subscriptions.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewModelScope
import app.billing.BillingRepository
import app.device.DeviceContext
import app.image.PlayServicesChecker
import app.model.PurchaseResult
import app.model.ServiceState
import app.model.SubscriptionBaseInfoModel
import app.resources.StringRes
import app.util.orDefault
import app.usecase.OpenManageSubscriptionsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date
import javax.inject.Inject
import kotlin.properties.Delegates
import ru.veldabex.telvitro.ui.ComposeViewModel

@HiltViewModel
class SubscriptionsViewModel @Inject constructor(
    private val androidService: DeviceContext,
    private val billingRepository: BillingRepository,
    private val hasGoogleServiceUseCase: PlayServicesChecker,
    private val openManageSubscriptionsUseCase: OpenManageSubscriptionsUseCase,
) : ComposeViewModel(), SubscriptionsState {
    /**
     * Set by attachContent. Because this is a notNull delegate, reading it before the first
     * composition throws IllegalStateException, so startPurchase and startRestore need the screen
     * to be composed first. If the Activity has been collected, those methods return early.
     */
    private var activityWeakReference by Delegates.notNull<WeakReference<Activity>>()
    /**
     * Purchase and restore share this job, so starting either one cancels the other's collection.
     */
    private var purchaseJob: Job? = null

    private val subscriptionListState = mutableStateOf<List<String>>(emptyList())
    /**
     * Both offers start at SubscriptionType.default, and only loadSubscriptions replaces them.
     */
    private val purchaseInfoState = mutableStateOf<SubscriptionType?>(SubscriptionType.default)
    private val restoreInfoState = mutableStateOf<SubscriptionType?>(SubscriptionType.default)
    private val subscriptionStatusState = mutableStateOf<SubscriptionInfoUiModel?>(null)
    /**
     * Starts true, so the screen shows loading until the first refreshState in ensureInitialized
     * finishes.
     */
    private val loadingState = mutableStateOf(true)
    private val errorMessageState = mutableStateOf<String?>(null)
    private val toastMessageState = mutableStateOf<String?>(null)
    private val subscriptionActiveState = mutableStateOf(false)
    private val billingReadyState = mutableStateOf(false)

    override val subscriptionList: List<String>
        get() = subscriptionListState.value

    override val purchaseInfo: SubscriptionType?
        get() = purchaseInfoState.value

    override val restoreInfo: SubscriptionType?
        get() = restoreInfoState.value

    override val subscriptionStatus: SubscriptionInfoUiModel?
        get() = subscriptionStatusState.value

    override val isLoading: Boolean
        get() = loadingState.value

    override val errorMessage: String?
        get() = errorMessageState.value

    override val toastMessage: String?
        get() = toastMessageState.value

    override val isSubscriptionActive: Boolean
        get() = subscriptionActiveState.value

    /**
     * The only writable property; refreshState and openMigrationGuide both assign it.
     */
    override var isBillingReady: Boolean
        get() = billingReadyState.value
        set(value) {
            billingReadyState.value = value
        }

    private fun setLoading(value: Boolean) {
        loadingState.value = value
    }

    private fun setErrorMessage(message: String?) {
        errorMessageState.value = message
    }

    private fun setToastMessage(message: String?) {
        toastMessageState.value = message
    }

    private fun setSubscriptionStatus(value: SubscriptionInfoUiModel?) {
        subscriptionStatusState.value = value
    }

    private fun setSubscriptionList(value: List<String>) {
        subscriptionListState.value = value
    }

    private fun setPurchaseInfo(value: SubscriptionType?) {
        purchaseInfoState.value = value
    }

    private fun setRestoreInfo(value: SubscriptionType?) {
        restoreInfoState.value = value
    }

    private fun setSubscriptionActive(value: Boolean) {
        subscriptionActiveState.value = value
    }

    /**
     * An expiryTimeMillis of -1 or below gives a null expiryDate. Any other value, 0 included, is
     * formatted in the default date-time style, so 0 shows the epoch start.
     */
    private fun SubscriptionBaseInfoModel.toSubscriptionStatus(): SubscriptionInfoUiModel {
        return SubscriptionInfoUiModel(
            name = productTitle,
            expiryDate = expiryTimeMillis.takeIf { it > -1 }?.let { millis ->
                DateFormat.getDateTimeInstance().format(Date(millis))
            },
        )
    }

    /**
     * The order of checks decides the screen. An active subscription wins over a Fail state, and
     * the offer list loads only when neither applies.
     */
    private fun refreshState() {
        val state = billingRepository.getState()
        setSubscriptionActive(billingRepository.hasSubscription())
        // The billing limit dialog shows while the store's billing is not ready.
        isBillingReady = !billingRepository.isReady()
        if (billingRepository.hasSubscription()) {
            setSubscriptionStatus(billingRepository.currentSubscription()?.toSubscriptionStatus())
        } else if (state is ServiceState.Fail) {
            setErrorMessage(state.message)
        } else {
            loadSubscriptions()
        }
    }

    private fun loadSubscriptions() {
        // Clears any error left by an earlier Fail state.
        setErrorMessage(null)
        if (billingRepository.hasSubscription()) {
            setSubscriptionStatus(billingRepository.currentSubscription()?.toSubscriptionStatus())
        } else {
            // Gives four entries, or five when Play services are available, with the migration
            // notice placed before the manage entry.
            setSubscriptionList(
                buildList {
                    add(androidService.getString(StringRes.subscriptionTitle))
                    add(androidService.getString(StringRes.purchaseTitle))
                    add(androidService.getString(StringRes.restoreTitle))
                    if (hasGoogleServiceUseCase.isAvailable()) add(androidService.getString(StringRes.migrationNotice))
                    add(androidService.getString(StringRes.manageSubscriptions))
                },
            )
            // A null product info still produces an offer: its price goes to orDefault with "-",
            // and freeTrial becomes null.
            billingRepository.purchaseProductInfo().also {
                setPurchaseInfo(
                    SubscriptionType(
                        title = androidService.getString(StringRes.priceFormat, it?.price.orDefault("-")),
                        freeTrial = it?.freeTrialDays,
                    ),
                )
            }
            // Same shape as the purchase offer, but formatted with trialFormat.
            billingRepository.restoreProductInfo().also {
                setRestoreInfo(
                    SubscriptionType(
                        title = androidService.getString(StringRes.trialFormat, it?.price.orDefault("-")),
                        freeTrial = it?.freeTrialDays,
                    ),
                )
            }
        }
    }

    /**
     * On Success the status is read back from the repository, not from the result. On Failure the
     * result's message is used if present; otherwise purchaseError is formatted with the code.
     */
    private fun handleSubscriptionResult(result: PurchaseResult) {
        when (result) {
            is PurchaseResult.Success -> {
                setSubscriptionStatus(billingRepository.currentSubscription()?.toSubscriptionStatus())
            }
            is PurchaseResult.Failure -> {
                setToastMessage(
                    result.message ?: androidService.getString(StringRes.purchaseError, result.code),
                )
            }
        }
        // This cancels the job that is running this handler, so the flow stops after its first
        // result. setLoading still runs, because cancellation takes effect at the next suspension.
        purchaseJob?.cancel()
        purchaseJob = null
        setLoading(false)
    }

    /**
     * Each emission replaces the shown status, and a null emission clears it.
     */
    private fun observeBillingUpdates() {
        billingRepository.billingUpdates()
            .onEach { setSubscriptionStatus(it?.toSubscriptionStatus()) }
            .launchIn(viewModelScope)
    }

    override fun openManageSubscriptions() {
        openManageSubscriptionsUseCase.open()
    }

    override fun startPurchase() {
        // Returns without any state change when the Activity has been collected.
        val activity = activityWeakReference.get() ?: return
        setLoading(true)
        setToastMessage(null)
        purchaseJob?.cancel()
        purchaseJob = billingRepository.purchase(activity)
            .flowOn(Dispatchers.IO)
            .onEach(::handleSubscriptionResult)
            .launchIn(viewModelScope)
    }

    /**
     * Reconnects first, so refreshState reads the state of the new connection. Loading stays on
     * through both steps.
     */
    override fun restoreSubscriptions() {
        viewModelScope.launch(Dispatchers.IO) {
            setLoading(true)
            billingRepository.connect()
            refreshState()
            setLoading(false)
        }
    }

    /**
     * Mirrors startPurchase, but collects the restore flow through the same purchaseJob and result
     * handler.
     */
    override fun startRestore() {
        val activity = activityWeakReference.get() ?: return
        setLoading(true)
        setToastMessage(null)
        purchaseJob?.cancel()
        purchaseJob = billingRepository.restore(activity)
            .flowOn(Dispatchers.IO)
            .onEach(::handleSubscriptionResult)
            .launchIn(viewModelScope)
    }

    override fun openMigrationGuide() {
        // Clears the billing-ready flag before passing a chooser for the migration page to
        // startActivitySafely.
        isBillingReady = false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/store-migration"))
        androidService.startActivitySafely(Intent.createChooser(intent, null))
    }

    /**
     * Unlike the purchase flows, this collector is not held in purchaseJob, and its results do not
     * clear loading. Loading is turned off only when the flow throws and catch runs.
     */
    override fun observeSubscriptionResults() {
        setLoading(true)
        billingRepository.subscriptionResults()
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    is PurchaseResult.Success -> {
                        setSubscriptionStatus(billingRepository.currentSubscription()?.toSubscriptionStatus())
                    }
                    is PurchaseResult.Failure -> {
                        setToastMessage(
                            result.message ?: androidService.getString(StringRes.purchaseError, result.code),
                        )
                    }
                }
            }
            .catch { setLoading(false) }
            .launchIn(viewModelScope)
    }

    override fun closeScreen() {
        appNavigator.back()
    }

    @Composable
    override fun attachContent() {
        super.attachContent()
        // Runs on every composition and refreshes the weak reference. The cast throws
        // ClassCastException when the local context is not an Activity.
        val activity = LocalContext.current as Activity
        activityWeakReference = WeakReference(activity)
    }

    /**
     * Each call starts another billing update collector. The initial refresh runs off the main
     * thread and clears loading when it is done.
     */
    override fun ensureInitialized() {
        super.ensureInitialized()
        viewModelScope.launch(Dispatchers.IO) {
            refreshState()
            setLoading(false)
        }
        observeBillingUpdates()
    }

    private companion object
}
