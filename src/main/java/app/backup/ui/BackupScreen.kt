/*
 * Builds the backup settings screen in Compose, with a local backup section and an optional Google
 * Drive–style account section. BackupScreen provides the view model through LocalViewModel, so
 * every item composable reads it from the composition instead of taking parameters;
 * BackupViewModel must therefore be a BackupState. Taps call view model methods. The view model
 * drives the screen back through observable properties: dialogs, the loading indicator, snackbar
 * messages from showError, and intents it exposes as backupUri and notification, which the
 * matching composables launch. Activity results from file picking and sign-in go back to the view
 * model through launchers registered in the item composables.
 */
package app.backup.ui

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.backup.R
import app.designsystem.AppButton
import app.designsystem.AppCircularProgress
import app.designsystem.AppIcon
import app.designsystem.AppTopBar
import app.designsystem.SpacerVertical
import app.theme.AppColors
import designsystem.compose.forDark
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.veldabex.telvitro.ui.AppSnackbarHost

/**
 * There is no default value, so reading LocalViewModel from any composable outside BackupScreen's
 * provider throws with "no ViewModel".
 */
val LocalViewModel = staticCompositionLocalOf<BackupState> { error("no ViewModel") }

@Composable
fun BackupScreen(
    viewModel: BackupViewModel = hiltViewModel()
) {
    // Called on every composition of BackupScreen, before the provider and its content.
    viewModel.Attach()
    // Both dialogs sit inside the provider, so they and anything they host can also read
    // LocalViewModel.
    CompositionLocalProvider(
        LocalViewModel provides viewModel,
        content = {
            BackupScreenContent()
            if (viewModel.signInError != null) {
                // Shown while signInError is non-null; both dismissing and OK clear it through
                // setSignInError(null), which removes the dialog on the next recomposition.
                // orEmpty covers the property being read again inside the text lambda.
                AlertDialog(
                    onDismissRequest = { viewModel.setSignInError(null) },
                    confirmButton = {
                        AppButton.Text({ viewModel.setSignInError(null) }, android.R.string.ok)
                    },
                    text = { Text(text = viewModel.signInError.orEmpty()) },
                )
            }
            if (viewModel.isBatteryWarningVisible) {
                // The three callbacks are passed by position, so their order must match
                // BatteryOptimizationDialog's parameters: hide the warning, open battery settings,
                // then dismissBatteryWarning.
                BatteryOptimizationDialog(
                    { viewModel.setBatteryWarningVisible(false) },
                    viewModel::openBatterySettings,
                    viewModel::dismissBatteryWarning,
                )
            }
        },
    )
}

@Composable
internal fun BackupScreenContent() {
    val viewModel = LocalViewModel.current
    // Remembered so that every message from showError goes to the same host across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    // The top bar's title is empty, and its navigation action calls gotoHomeView.
    Scaffold(
        topBar = { AppTopBar("", viewModel::gotoHomeView) },
        snackbarHost = { AppSnackbarHost(snackbarHostState) },
        content = { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = padding.calculateTopPadding())
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The local section always shows; the divider and the Google section need
                // isGoogleBackupVisible.
                LocalBackup()
                if (viewModel.isGoogleBackupVisible) {
                    HorizontalDivider()
                    GoogleBackup()
                }
            }
        }
    )
    // Emitted after the Scaffold, only while isLoading is true.
    if (viewModel.isLoading) AppCircularProgress()
    // Keyed on Unit, so the collection starts once when the screen enters composition and is
    // cancelled when it leaves. showSnackbar suspends until the snackbar is dismissed, so messages
    // are shown one at a time and later ones wait in the flow.
    LaunchedEffect(Unit) {
        viewModel.showError
            .onEach { message -> snackbarHostState.showSnackbar(message) }
            .launchIn(this)
    }
}

@Composable
private fun GoogleBackup() {
    Text(
        text = stringResource(R.string.google_backup),
        color = AppColors.primary,
        fontSize = 18.sp,
    )
    // The account row always shows; the backup actions below it need both a signed-in email and
    // isLocalReady.
    SelectAccountItem()
    val viewModel = LocalViewModel.current
    if (viewModel.userEmail != null && viewModel.isLocalReady) {
        GoogleSaveImageItem()
        SaveGoogleBackupItem()
        RestoreGoogleBackupItem()
        SaveGoogleBackupEveryWeekItem()
    }
}

@Composable
private fun GoogleSaveImageItem() {
    val viewModel = LocalViewModel.current
    // The whole row and the Switch both toggle the same flag, so tapping anywhere flips image
    // backup.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.setImagesBackupEnabled(!viewModel.isImagesBackupEnabled) },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the label take the remaining width, which keeps the Switch at the end of
        // the row.
        Text(text = stringResource(R.string.google_save_image), modifier = Modifier.weight(1f))
        Switch(
            checked = viewModel.isImagesBackupEnabled,
            onCheckedChange = { viewModel.setImagesBackupEnabled(it) },
        )
    }
}

@Composable
private fun LocalBackup() {
    Text(
        text = stringResource(R.string.local_backup),
        color = AppColors.primary,
        fontSize = 18.sp,
    )
    SaveBackupItem()
    ShareBackupItem()
    RestoreBackupItem()
    SaveBackupEveryWeekItem()
}

@Composable
private fun RestoreBackupItem() {
    val viewModel = LocalViewModel.current
    val context = LocalContext.current
    // The ActivityResult of the picker, including a cancelled one, goes straight to
    // onBackupUriReceived.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = viewModel::onBackupUriReceived
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // Any document whose MIME type falls under application/ can be picked; the chooser
                // gets no title.
                val backupIntent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "application/*" }
                launcher.launch(Intent.createChooser(backupIntent, null))
            }
    ) {
        Text(text = stringResource(R.string.restore_backup))
        Text(
            text = buildAnnotatedString {
                append(context.getString(R.string.restore_backup_description))
                // The style is pushed and never popped, so it covers only what is appended after
                // it: the warning text turns red and the description keeps the default color.
                pushStyle(SpanStyle(color = AppColors.error))
                append(context.getString(R.string.restore_backup_warning))
            },
            color = forDark(AppColors.textSecondary, AppColors.textSecondaryDark),
            fontSize = 14.sp,
        )
    }
}

@Composable
private fun RestoreGoogleBackupItem() {
    val viewModel = LocalViewModel.current
    // The fixed 40dp height gives the single-line label a usable tap area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clickable { viewModel.restoreBackup() },
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(text = stringResource(R.string.restore_backup))
    }
}

@Composable
private fun SaveBackupEveryWeekItem() {
    val viewModel = LocalViewModel.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.setAutoBackupEnabled(!viewModel.isAutoBackupEnabled) },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = stringResource(R.string.save_backup_every_week), modifier = Modifier.weight(1f))
        Switch(
            checked = viewModel.isAutoBackupEnabled,
            onCheckedChange = { viewModel.setAutoBackupEnabled(it) },
        )
    }
}

@Composable
private fun SaveBackupItem() {
    val viewModel = LocalViewModel.current
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.createLocalBackup() }
    ) {
        Text(text = stringResource(R.string.save_backup))
        Text(
            text = buildAnnotatedString {
                append(context.getString(R.string.save_backup_description))
                pushStyle(SpanStyle(color = AppColors.accent))
                // Only the destination directory, appended after the pushed style, is shown in the
                // accent color.
                append(viewModel.destinationDir)
            },
            color = forDark(AppColors.textSecondary, AppColors.textSecondaryDark),
            fontSize = 14.sp,
        )
    }
}

@Composable
private fun SaveGoogleBackupEveryWeekItem() {
    val viewModel = LocalViewModel.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.onGoogleBackupEveryWeekChange(!viewModel.googleBackupEnabled) },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = stringResource(R.string.save_backup_every_week))
            Text(
                text = stringResource(R.string.save_google_backup_every_week_description),
                color = forDark(AppColors.textSecondary, AppColors.textSecondaryDark),
                fontSize = 14.sp,
            )
        }
        Switch(
            checked = viewModel.googleBackupEnabled,
            onCheckedChange = { viewModel.onGoogleBackupEveryWeekChange(it) },
        )
    }
}

@Composable
private fun SaveGoogleBackupItem() {
    val viewModel = LocalViewModel.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clickable { viewModel.createGoogleBackup() },
        contentAlignment = Alignment.CenterStart,
    ) {
        Text(text = stringResource(R.string.save_backup))
    }
}

@Composable
private fun SelectAccountItem() {
    val viewModel = LocalViewModel.current
    // The sign-out dialog's visibility is local to this composable and not kept in the view model.
    var isDialogVisible by remember { mutableStateOf(false) }
    Column {
        Row(
            modifier = Modifier
                .clickable {
                    // With no email the tap starts sign-in; once signed in, the same tap asks to
                    // confirm sign-out.
                    when (viewModel.userEmail) {
                        null -> viewModel.showSignIn()
                        else -> isDialogVisible = true
                    }
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.select_account))
                Text(
                    text = viewModel.userEmail ?: stringResource(app.designsystem.R.string.not_selected),
                    color = forDark(AppColors.textSecondary, AppColors.textSecondaryDark),
                    fontSize = 14.sp,
                )
            }
            // Recomputed only when userEmail changes between null and non-null values.
            val icon = remember(viewModel.userEmail) {
                if (viewModel.userEmail == null) R.drawable.ic_sign_in else R.drawable.ic_account
            }
            AppIcon(icon, Modifier.size(32.dp), AppColors.primary)
        }
        // There are three outcomes: signed in and ready shows the storage figures; not ready shows
        // the permission prompt whether signed in or not; no email with isLocalReady true adds
        // nothing under the row.
        if (viewModel.userEmail != null && viewModel.isLocalReady) {
            SpacerVertical(8.dp)
            Text(
                text = stringResource(R.string.account_short_code, viewModel.availableSpaceMb),
                color = forDark(AppColors.textSecondary, AppColors.textSecondaryDark),
                fontSize = 14.sp,
            )
            Text(
                text = stringResource(R.string.account_backup_info, viewModel.totalBackupMb),
                color = forDark(AppColors.textSecondary, AppColors.textSecondaryDark),
                fontSize = 14.sp,
            )
        } else if (!viewModel.isLocalReady) {
            SpacerVertical(8.dp)
            Text(text = stringResource(R.string.permission_required), color = AppColors.error)
            SpacerVertical(4.dp)
            AppButton.Main(viewModel::onGrantPermissionClick, R.string.grant_permission)
        }
    }
    // The sign-in result, including cancellation, is handed to handleSignInResult.
    val signInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = viewModel::handleSignInResult
    )
    // Keyed on notification, so each new non-null intent is launched once. Unlike backupUri, it is
    // not reset here, so an equal intent produced again does not change the key and does not
    // launch.
    LaunchedEffect(viewModel.notification) {
        viewModel.notification?.let { signInIntent -> signInLauncher.launch(signInIntent) }
    }
    if (isDialogVisible) {
        SignOutDialog(
            onDismiss = { isDialogVisible = false },
        )
    }
}

@Composable
private fun ShareBackupItem() {
    val viewModel = LocalViewModel.current
    // The share chooser's result is ignored by the empty callback.
    val launcher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { viewModel.shareLocalBackup() }
    ) {
        Text(text = stringResource(R.string.share_backup))
        Text(
            text = stringResource(R.string.share_backup_description),
            color = forDark(AppColors.textSecondary, AppColors.textSecondaryDark),
            fontSize = 14.sp,
        )
    }
    // Runs when backupUri changes; after launching, it is cleared to null. Without that reset,
    // sharing the same URI a second time would leave the key unchanged and open nothing.
    LaunchedEffect(viewModel.backupUri) {
        viewModel.backupUri?.let { backupUri ->
            val backupIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, backupUri)
                type = "application/*"
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            launcher.launch(Intent.createChooser(backupIntent, null))
            viewModel.setBackupUri(null)
        }
    }
}

@Composable
internal fun SignOutDialog(
    onDismiss: () -> Unit,
) {
    val viewModel = LocalViewModel.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AppButton.Text({ onDismiss(); viewModel.signOut() }, R.string.sign_out)
        },
        dismissButton = {
            AppButton.Text(onDismiss, android.R.string.cancel)
        },
        title = { Text(text = stringResource(R.string.sign_out)) },
        text = {
            val context = LocalContext.current
            val message = remember {
                buildAnnotatedString {
                    val email = viewModel.userEmail ?: ""
                    append(context.getString(R.string.sign_out_message, email))
                    // The account is the last argument of the message; the character after it is not highlighted
                    addStyle(SpanStyle(color = AppColors.accent), length - email.length - 1, length - 1)
                }
            }
            Text(text = message)
        }
    )
}
