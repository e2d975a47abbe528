/*
 * Renders the subscriptions screen from one shared state object. SubscriptionsScreen takes a
 * Hilt-provided view model, calls attachContent on it, and publishes it through viewModelLocal, so
 * every composable below reads the same instance instead of taking it as a parameter. The body
 * picks one of three states (current subscription, billing error, or plan choices) and then shows
 * a small-print footer, followed by an optional loader and billing dialog. User actions call view
 * model methods directly, and the dialog is closed by writing its flag back on the state.
 */
package app.subscriptions.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.R
import app.designsystem.AppButton
import app.designsystem.AppColors
import app.designsystem.AppIconButton
import app.designsystem.AppImage
import app.designsystem.TitleTopBar
import app.designsystem.Loader
import app.designsystem.SpacerFillColumn
import app.designsystem.SpacerVertical
import app.util.DisplayText

@Composable
fun SubscriptionsScreen(
    viewModel: SubscriptionsViewModel = hiltViewModel()
) {
    // This runs on each composition of this function, before the state is provided to the
    // children.
    viewModel.attachContent()
    CompositionLocalProvider(
        viewModelLocal provides viewModel,
    ) {
        SubscriptionsScreenContent()
    }
}

/**
 * The static local has no usable default, so any read outside the provider in SubscriptionsScreen
 * throws through error("no ViewModel"). Because it is typed as SubscriptionsState,
 * SubscriptionsViewModel must implement it, and any other SubscriptionsState can be provided in
 * its place.
 */
internal val viewModelLocal = staticCompositionLocalOf<SubscriptionsState> { error("no ViewModel") }

@Composable
internal fun SubscriptionsScreenContent() {
    // Each composable in this file gets the state from the local rather than from a parameter.
    val viewModel = viewModelLocal.current
    Scaffold(
        topBar = { TitleTopBar("", onBackClick = viewModel::closeScreen) },
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = padding.calculateTopPadding())
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppImage(
                    id = R.drawable.subscriptions_header,
                    modifier = Modifier.fillMaxWidth(0.3f),
                )
                SpacerVertical(24.dp)
                // A known subscription status wins even when errorMessage is also set. The error
                // view shows only when there is no status, and the plan choices show only when
                // both are null. The !! re-reads the property after the null check.
                if (viewModel.subscriptionStatus != null) {
                    SubscriptionInfo(viewModel.subscriptionStatus!!)
                } else if (viewModel.errorMessage != null) {
                    BillingErrorState()
                } else {
                    NoSubscriptions()
                }

                SpacerFillColumn()
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(horizontal = 8.dp)
                        .padding(bottom = 8.dp)
                ) {
                    // Footer texts inherit a 12.sp font size from this provider unless they set
                    // their own.
                    CompositionLocalProvider(
                        LocalTextStyle provides LocalTextStyle.current.copy(fontSize = 12.sp)
                    ) {
                        SubscriptionsComposables.infoContent()
                        SubscriptionsComposables.linkedTextContent()
                    }
                }
            }
        }
    )

    // Both overlays depend only on their own flags, so they appear whichever body branch was
    // chosen.
    if (viewModel.isLoading) {
        Loader()
    }
    if (viewModel.isBillingReady) {
        BillingLimitDialog()
    }
}

@Composable
private fun BillingErrorState() {
    val viewModel = viewModelLocal.current
    Text(
        text = DisplayText.toMessage(viewModel.errorMessage),
        modifier = Modifier.fillMaxWidth(0.7f),
        color = AppColors.error,
        fontSize = 20.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp
    )
    SpacerVertical(16.dp)
    // The reload icon retries through restoreSubscriptions, the same call used by the restore
    // purchase button in the plan block.
    AppIconButton(
        iconRes = R.drawable.ic_reload,
        onClick = viewModel::restoreSubscriptions,
        modifier = Modifier.size(48.dp),
        tint = AppColors.iconTint,
    )
}

@Composable
internal fun BillingLimitDialog() {
    val viewModel = viewModelLocal.current
    // The dialog stays while isBillingReady is true. An outside tap or back press and the Cancel
    // button both set the flag to false, which removes the dialog on the next composition. The
    // migrate button only calls openMigrationGuide and leaves the flag unchanged.
    AlertDialog(
        onDismissRequest = {
            viewModel.isBillingReady = false
        },
        modifier = Modifier.fillMaxHeight(),
        text = {
            Text(
                text = stringResource(R.string.billing_limit_message)
            )
        },
        confirmButton = {
            AppButton.Main(
                titleRes = R.string.billing_migrate,
                onClick = viewModel::openMigrationGuide
            )
        },
        dismissButton = {
            AppButton.Main(
                titleRes = android.R.string.cancel,
                onClick = {
                    viewModel.isBillingReady = false
                },
            )
        }
    )
}

@Composable
private fun NoSubscriptions() {
    Text(text = stringResource(R.string.no_subscriptions), fontSize = 24.sp, fontWeight = FontWeight.Bold)
    SpacerVertical(16.dp)
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each entry becomes one centered line, 4.dp apart; an empty list adds nothing but the
        // empty column.
        viewModelLocal.current.subscriptionList.forEach { statusText ->
            Text(
                text = statusText,
                fontSize = 20.sp,
                textAlign = TextAlign.Center
            )
        }
    }
    SpacerVertical(24.dp)
    SubscriptionsBlock()
    SpacerVertical(24.dp)
    // The message is drawn inline in the error color only while toastMessage is non-null.
    viewModelLocal.current.toastMessage?.let {
        Text(
            text = it,
            modifier = Modifier.fillMaxWidth(0.8f),
            color = AppColors.error,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun SubscriptionInfo(info: SubscriptionInfoUiModel) {
    val viewModel = viewModelLocal.current
    Text(
        text = info.name,
        modifier = Modifier.fillMaxWidth(0.8f),
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    // The spacer sits inside let, so no gap is left when there is no expiry date. The date is
    // passed as the format argument of expires_on.
    info.expiryDate?.let { date ->
        SpacerVertical(4.dp)
        Text(
            text = stringResource(R.string.expires_on, date),
            color = AppColors.textSecondary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
    // The manage button appears only while the subscription is active.
    if (viewModel.isSubscriptionActive) {
        SpacerVertical(32.dp)
        AppButton.Secondary(
            titleRes = R.string.manage_subscriptions,
            onClick = viewModel::openManageSubscriptions
        )
    }
}

/**
 * This overload draws one plan button with an optional free-trial note and is chosen by its
 * (period, onClick) parameters rather than the UI model.
 */
@Composable
private fun SubscriptionInfo(
    period: SubscriptionType,
    onClick: () -> Unit
) {
    AppButton.Main(
        onClick = onClick,
        title = period.title,
        modifier = Modifier.fillMaxWidth(0.8f)
    )
    // free serves as both the plural count and the format argument, so a value of 7 picks the
    // plural form for 7 and inserts 7 into it.
    period.freeTrial?.let { free ->
        Text(
            text = pluralStringResource(R.plurals.free_trial_days, free, free),
            color = AppColors.accent,
            fontSize = 12.sp
        )
    }
}

@Composable
private fun SubscriptionsBlock() {
    val viewModel = viewModelLocal.current
    Text(
        text = stringResource(R.string.subscription_plans),
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
    SpacerVertical(12.dp)
    // A null purchaseInfo falls back to SubscriptionType.default, so this button always shows;
    // tapping it calls startPurchase either way.
    SubscriptionInfo(
        period = viewModel.purchaseInfo ?: SubscriptionType.default,
        onClick = viewModel::startPurchase
    )
    SpacerVertical(12.dp)
    Text(
        text = stringResource(R.string.or),
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center
    )
    SpacerVertical(12.dp)
    // The same fallback applies to restoreInfo, and tapping the button calls startRestore.
    SubscriptionInfo(
        period = viewModel.restoreInfo ?: SubscriptionType.default,
        onClick = viewModel::startRestore
    )
    // The restore purchase option is offered only while no subscription is active.
    if (!viewModel.isSubscriptionActive) {
        SpacerVertical(12.dp)
        Text(
            text = stringResource(R.string.or),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        SpacerVertical(12.dp)
        AppButton.Main(
            onClick = viewModel::restoreSubscriptions,
            title = stringResource(R.string.restore_purchase),
            modifier = Modifier.fillMaxWidth(0.8f)
        )
    }
}
