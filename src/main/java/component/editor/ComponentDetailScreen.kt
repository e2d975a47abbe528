/*
 * Builds the Compose UI for viewing and editing a component. ComponentDetailScreen provides its
 * ComponentEditViewModel through LocalDetailViewModel, and each private composable below reads
 * that same model instead of taking parameters. Edits flow one way: each field writes its new
 * value straight back to a model property, and recomposition reads it again. The top bar's PDF
 * action only sets isPdfSheetVisible, and the sheet composed after the Scaffold then builds a
 * ComponentDetailPdfView and hands it to print.
 */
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
import androidx.hilt.navigation.compose.hiltViewModel
import app.ads.AdUnits
import app.designsystem.AdBanner
import app.designsystem.AppBottomSheet
import app.designsystem.AppButton
import app.designsystem.AppCheckbox
import app.designsystem.AppCircularProgress
import app.designsystem.AppIconButton
import app.designsystem.AppImage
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
    // The PDF and delete actions appear only while isEditing is true. The back arrow calls close,
    // the same handler that BackHandler uses for the system back gesture.
    Scaffold(
        topBar = {
            TitleTopBar(
                title = viewModel.title.value,
                onBackClick = viewModel::close,
                actions = {
                    if (viewModel.isEditing) {
                        AppIconButton(Drawables.pdf, onClick = { viewModel.isPdfSheetVisible = true })
                        AppIconButton(Drawables.delete, onClick = viewModel::delete)
                    }
                }
            )
        },
        bottomBar = {
            if (viewModel.isPaywallVisible) {
                // The ad banner fills the bottom bar only while isPaywallVisible is true. The
                // column below applies only the Scaffold's top and bottom padding and replaces the
                // horizontal insets with a fixed 16 dp.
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
            // Title, price, quantity and unit each expose a value and an isError pair. This file
            // only reads isError to colour the field and never sets it.
            AppTextField(
                value = viewModel.title.value,
                onValueChange = { viewModel.title.value = it },
                label = stringResource(Strings.title),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                singleLine = true,
                isError = viewModel.title.isError
            )
            QuantityUnit()
            DigitTextField(
                value = viewModel.price.value,
                onValueChange = { viewModel.price.value = it },
                label = stringResource(Strings.price),
                modifier = Modifier.fillMaxWidth(),
                imeAction = ImeAction.Next,
                enabled = true,
                isError = viewModel.price.isError
            )
            // Description is a plain string on the model with no error state, so this field is
            // never shown as invalid.
            AppTextField(
                value = viewModel.description,
                onValueChange = { viewModel.description = it },
                label = stringResource(Strings.description),
                modifier = Modifier.fillMaxWidth(),
                minLines = 3
            )
            ImageBlock()
            CatalogSelectedButton(viewModel.catalogName, viewModel::openCatalogList)
            // SpacerWeight takes the leftover height in the column, which pushes the Save button
            // to the bottom edge when the form is short.
            SpacerWeight()
            AppButton.Main(
                viewModel::save,
                stringResource(Strings.save),
                Modifier.fillMaxWidth()
            )
            SpacerVertical(8.dp)
        }
    }
    // The sheet is composed outside the Scaffold and depends only on isPdfSheetVisible. Both the
    // sheet's dismiss request and its positive action reset that flag through onDismiss.
    if (viewModel.isPdfSheetVisible) {
        PdfConfigurationBottomSheet(onDismiss = { viewModel.isPdfSheetVisible = false })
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
            // Both launchers are registered during composition, as
            // rememberLauncherForActivityResult requires, and are launched only from click
            // handlers. PickVisualMedia delivers the chosen Uri, or null when the user cancels, to
            // onImagePicked.
            val galleryPicker = rememberLauncherForActivityResult(
                ActivityResultContracts.PickVisualMedia(),
                viewModel::onImagePicked
            )

            AppButton.Secondary(
                { galleryPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                Strings.gallery,
                Modifier.weight(1f),
                Drawables.image
            )

            // TakePicture writes into the Uri it is launched with and reports only a success
            // Boolean to onImageCaptured. For that reason createCameraImageUri is called on each
            // click to supply the target.
            val cameraLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.TakePicture(),
                viewModel::onImageCaptured
            )

            AppButton.Secondary(
                { cameraLauncher.launch(viewModel.createCameraImageUri()) },
                Strings.camera,
                Modifier.weight(1f),
                Drawables.image
            )
        }

        // The preview appears only when imagePath holds non-blank text. An empty or
        // whitespace-only path hides the box and its remove button together.
        if (!viewModel.imagePath.isBlank()) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .size(190.dp)
                    .align(Alignment.CenterHorizontally)
            ) {
                // While the image loads, a spinner fills the 190 dp clipped box, and the remove
                // button sits over its top end corner.
                AppImage(
                    viewModel.imagePath,
                    Modifier.fillMaxSize(),
                    placeholder = { CircularProgressIndicator() }
                )
                IconButton(
                    onClick = viewModel::removeImage,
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
        // Both controls take weight(1f), so the row splits evenly between quantity and unit
        // whatever their content.
        DigitTextField(
            value = viewModel.quantity.value,
            onValueChange = {
                viewModel.quantity.value = it
            },
            label = stringResource(Strings.quantity),
            modifier = Modifier.weight(1f),
            imeAction = ImeAction.Next,
            enabled = true,
            isError = viewModel.quantity.isError
        )
        // onSelected ignores the index argument and stores the chosen item itself as unit.value.
        AppSpinner(
            value = viewModel.unit.value,
            itemList = viewModel.units,
            onSelected = { _, item ->
                viewModel.unit.value = item
            },
            modifier = Modifier.weight(1f),
            label = stringResource(Strings.unit),
            enabled = true,
            isError = viewModel.unit.isError
        )
    }
}

@Composable
private fun PdfConfigurationBottomSheet(onDismiss: () -> Unit) {
    val viewModel = LocalDetailViewModel.current
    val context = LocalContext.current
    // This is captured during composition so that the PDF view, created later inside a click
    // callback, can still be given this screen's composition as its parent.
    val compositionContext = rememberCompositionContext()
    AppBottomSheet(
        onDismissRequest = onDismiss,
        onPositiveClick = {
            // The view that renders the PDF shares this screen's composition context
            val view = ComponentDetailPdfView(context)
            view.setParentCompositionContext(compositionContext)
            viewModel.print(view)
            onDismiss()
        }
    ) {
        Text(stringResource(Strings.pdfSettings))
        SpacerVertical(8.dp)
        // These checkboxes only toggle isImageVisible and isDescriptionVisible on the model.
        // Nothing in this file reads them back except to draw the boxes.
        AppCheckbox(
            checked = viewModel.isImageVisible,
            onCheckedChange = { viewModel.isImageVisible = it },
            text = stringResource(Strings.pdfShowImage),
            modifier = Modifier.fillMaxWidth()
        )
        AppCheckbox(
            checked = viewModel.isDescriptionVisible,
            onCheckedChange = { viewModel.isDescriptionVisible = it },
            text = stringResource(Strings.pdfShowDescription),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * A static local with no usable default, so any read outside a provider throws with "No
 * ViewModel". Its type is PdfDetailModel, so the ComponentEditViewModel provided below must be of
 * that type.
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
    viewModel: ComponentEditViewModel = hiltViewModel()
) {
    val model = viewModel

    // Attach runs on every composition of this screen, before the provider is set up.
    viewModel.Attach()
    BackHandler(onBack = viewModel::close)
    // The progress indicator is emitted after the content, inside the same provider, and only
    // while isLoading is true. The form stays composed instead of being replaced.
    CompositionLocalProvider(LocalDetailViewModel provides model) {
        ComponentDetailContent()
        if (model.isLoading) {
            AppCircularProgress()
        }
    }
}
