package component.editor

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads.AdUnits
import app.designsystem.AdBanner
import app.designsystem.AppBottomSheet
import app.designsystem.AppButton
import app.designsystem.AppCheckbox
import app.designsystem.AppCircularProgress
import app.designsystem.AppIconButton
import app.designsystem.AppRemoteImage
import app.designsystem.AppSpinner
import app.designsystem.AppTextField
import app.designsystem.CatalogSelectedButton
import app.designsystem.DigitTextField
import app.designsystem.SpacerVertical
import app.designsystem.SpacerWeight
import app.designsystem.TitleTopBar
import app.theme.AppColors
import designsystem.compose.Drawables
import designsystem.compose.Strings

@Composable
private fun ComponentDetailContent() {
    val viewModel = LocalDetailViewModel.current
    Scaffold(
        topBar = {
            TitleTopBar(
                title = viewModel.getTitle().value,
                onBackClick = viewModel::onBackClick,
                actions = {
                    if (viewModel.isExistingComponent()) {
                        // Only sets loading. The matching setLoading(false) comes from the
                        // configuration sheet's dismiss or confirm.
                        AppIconButton(Drawables.pdf, onClick = { viewModel.setLoading(true) })
                        AppIconButton(Drawables.delete, onClick = viewModel::onDeleteClick)
                    }
                }
            )
        },
        bottomBar = {
            if (viewModel.isAdVisible()) {
                AdBanner(AdUnits.componentDetail)
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(top = padding.calculateTopPadding(), bottom = padding.calculateBottomPadding())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            AppTextField(
                value = viewModel.getTitle().value,
                onValueChange = { viewModel.getTitle().onValueChange(it) },
                label = stringResource(Strings.title),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
                isError = viewModel.getTitle().isError
            )
            QuantityUnit()
            DigitTextField(
                value = viewModel.getPrice().value,
                onValueChange = { viewModel.getPrice().onValueChange(it) },
                label = stringResource(Strings.price),
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Next,
                isError = viewModel.getPrice().isError
            )
            AppTextField(
                value = viewModel.getDescription(),
                onValueChange = { viewModel.setDescription(it) },
                label = stringResource(Strings.description),
                modifier = Modifier.fillMaxWidth(),
                minLines = 3
            )
            ImageBlock()
            CatalogSelectedButton(viewModel.getTmpComponentName(), viewModel::onCatalogSelectClick)
            // Takes the leftover height so the save button sits at the bottom of the column.
            SpacerWeight()
            AppButton.Plain(
                viewModel::onSaveClick,
                stringResource(Strings.save),
                Modifier.fillMaxWidth()
            )
            SpacerVertical(8.dp)
        }
    }
    // Shown only while the model reports export ready. Either way the sheet closes, loading is
    // cleared.
    if (viewModel.isExportReady()) {
        PdfConfigurationBottomSheet(onDismiss = { viewModel.setLoading(false) })
    }
}

@Composable
private fun ImageBlock() {
    val viewModel = LocalDetailViewModel.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = stringResource(Strings.image),
            color = AppColors.label,
            fontSize = 14.sp
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Launchers are registered during composition because they cannot be created from a
            // click callback. The picker returns a null Uri when the user cancels.
            val galleryPicker = rememberLauncherForActivityResult(
                ActivityResultContracts.PickVisualMedia(),
                viewModel::onGalleryImageSelected
            )

            AppButton.WithIcon(
                { galleryPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                Strings.gallery,
                Modifier.weight(1f),
                Drawables.image
            )

            val cameraLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.TakePicture(),
                viewModel::onCameraResult
            )

            AppButton.WithIcon(
                { cameraLauncher.launch(viewModel.getCameraUri()) },
                Strings.camera,
                Modifier.weight(1f),
                Drawables.image
            )
        }

        // A blank or empty file name hides the preview and its delete button.
        if (!viewModel.getFileName().isBlank()) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .size(190.dp)
                    .align(Alignment.CenterHorizontally)
            ) {
                AppRemoteImage(
                    viewModel.getFileName(),
                    Modifier.fillMaxSize(),
                    placeholder = { CircularProgressIndicator() }
                )
                IconButton(
                    onClick = viewModel::onImageDeleteClick,
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                }
            }
        }
    }
}

@Composable
private fun QuantityUnit() {
    val viewModel = LocalDetailViewModel.current

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        DigitTextField(
            value = viewModel.getQuantity().value,
            onValueChange = {
                viewModel.getQuantity().onValueChange(it)
            },
            label = stringResource(Strings.quantity),
            modifier = Modifier.weight(1f),
            imeAction = ImeAction.Next,
            isError = viewModel.getQuantity().isError
        )
        AppSpinner(
            value = viewModel.getUnit().value,
            items = viewModel.getPages(),
            onItemSelected = { _, item ->
                viewModel.getUnit().onValueChange(item)
            },
            modifier = Modifier.weight(1f),
            label = stringResource(Strings.unit),
            isError = viewModel.getUnit().isError
        )
    }
}

@Composable
private fun PdfConfigurationBottomSheet(onDismiss: () -> Unit) {
    val viewModel = LocalDetailViewModel.current
    val context = LocalContext.current
    // Captured here during composition because onConfirm runs outside composition, where
    // rememberCompositionContext cannot be called.
    val compositionContext = rememberCompositionContext()
    AppBottomSheet(
        onDismissRequest = onDismiss,
        onConfirm = {
            // The view that renders the PDF shares this screen's composition context
            val view = PdfDetailView(context)
            view.setParentCompositionContext(compositionContext)
            viewModel.onPdfViewCreated(view)
            onDismiss()
        }
    ) {
        Text(stringResource(Strings.pdfSettings))
        SpacerVertical(8.dp)
        AppCheckbox(
            checked = viewModel.isPrinted(),
            onCheckedChange = { viewModel.setPrintable(it) },
            label = stringResource(Strings.printable),
            modifier = Modifier.fillMaxWidth()
        )
        AppCheckbox(
            checked = viewModel.isVisible(),
            onCheckedChange = { viewModel.setEditing(it) },
            label = stringResource(Strings.editing),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Reading this outside ComponentDetailScreen's provider throws. It is a static local, so a new
 * provided value recomposes the whole subtree; here it is provided once per screen.
 */
val LocalDetailViewModel = staticCompositionLocalOf<PdfDetailModel> {
    error("No ViewModel")
}

/**
 * Screen for viewing and editing a component.
 *
 * @param viewModel The [ComponentEditViewModel] for this screen.
 */
@Composable
fun ComponentDetailScreen(
    viewModel: ComponentEditViewModel = viewModel()
) {
    // The edit view model is provided where a PdfDetailModel is expected, so it must stay a
    // subtype of it.
    val model = viewModel

    // Effects are collected before the content is composed.
    viewModel.CollectEffects()
    // System back goes to the same handler as the top bar's back arrow.
    BackHandler(onBack = viewModel::onBackClick)
    CompositionLocalProvider(LocalDetailViewModel provides model) {
        ComponentDetailContent()
        // Emitted after the content, inside the provider, so it can read the same model.
        if (model.isLoading()) {
            AppCircularProgress()
        }
    }
}
