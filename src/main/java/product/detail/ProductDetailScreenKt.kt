package product.detail

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.ads.AdUnits
import app.designsystem.AdBanner
import app.designsystem.AppBottomSheet
import app.designsystem.AppButton
import app.designsystem.AppCheckbox
import app.designsystem.AppCircularProgress
import app.designsystem.AppImage
import app.designsystem.AppSpinner
import app.designsystem.AppTextField
import app.designsystem.AppTopBar
import app.designsystem.ElementItemCard
import app.designsystem.SpacerHorizontal
import app.designsystem.SpacerVertical
import app.designsystem.WeightSpacer
import app.designsystem.compose.R
import app.designsystem.compose.adaptiveColor
import app.designsystem.theme.AppColors
import app.product.quantity.QuantityDialog

/**
 * Static local with a throwing default, so any composable below that reads it outside
 * ProductDetailScreen's provider fails at once instead of getting a blank state.
 */
val LocalProductDetailViewModel = staticCompositionLocalOf<ProductDetailState> {
    error("No ViewModel")
}

/**
 * Lists the saved calculations and owns the quantity dialog used both to add and to edit them.
 */
@Composable
private fun CalculationBlock() {
    val vm = LocalProductDetailViewModel.current
    var activeText by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.calculation),
            modifier = Modifier.padding(horizontal = 12.dp),
            color = AppColors.textSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 14.sp
        )

        vm.getCalculation().forEach {
            CalculationItem(
                it,
                { activeText = it.getUnitPriceText() },
                vm::onCalculationDeleteClick
            )
        }
        SpacerVertical(4.dp)

        // An empty name opens the dialog for a new calculation
        AppButton.secondaryButton(
            onClick = { activeText = "" },
            text = R.string.addCalculation,
            modifier = Modifier.fillMaxWidth(),
            icon = R.drawable.buttonIcon
        )
    }

    // activeText doubles as dialog visibility: null hides the dialog, "" opens it for a new
    // calculation, any other value is the unit price text of the row being edited. That same text
    // is handed back as the key in onQuantityChanged.
    activeText?.let { key ->
        QuantityDialog(
            onDismiss = { activeText = null },
            onConfirm = { value ->
                vm.onQuantityChanged(value, key)
                activeText = null
            },
            initial = key
        )
    }
}

/**
 * The whole row is the edit target; the delete icon takes its own click and passes the item.
 */
@Composable
private fun CalculationItem(
    item: CalculationUiModel,
    onClick: () -> Unit,
    onDeleteClick: (CalculationUiModel) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = item.getUnitPriceText())
        WeightSpacer()
        Text(text = item.getTotalText())

        SpacerHorizontal(16.dp)

        IconButton(
            onClick = { onDeleteClick(item) }
        ) {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = null
            )
        }
    }
}

@Composable
private fun ImageBlock() {
    val vm = LocalProductDetailViewModel.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = stringResource(R.string.image),
            color = AppColors.textSecondary,
            fontSize = 14.sp
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Launchers are registered unconditionally during composition so they survive
            // recomposition. The picker reports a null Uri when the user cancels.
            val galleryLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.PickVisualMedia(),
                vm::onGalleryImageSelected
            )
            AppButton.secondaryButton(
                onClick = {
                    galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                text = R.string.gallery,
                modifier = Modifier.weight(1f),
                icon = R.drawable.buttonIcon
            )

            // TakePicture writes into the Uri it is launched with and only reports success as a
            // Boolean, so the view model must already know that Uri.
            val cameraLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.TakePicture(),
                vm::onCameraResult
            )
            AppButton.secondaryButton(
                onClick = { cameraLauncher.launch(vm.getCameraUri()) },
                text = R.string.camera,
                modifier = Modifier.weight(1f),
                icon = R.drawable.buttonIcon
            )
        }

        // A blank Uri means no image, so the preview and its delete button are hidden.
        if (vm.getImageUri().isNotBlank()) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .size(190.dp)
                    .align(Alignment.CenterHorizontally)
            ) {
                AppImage(
                    model = vm.getImageUri(),
                    modifier = Modifier.fillMaxSize(),
                    placeholder = { CircularProgressIndicator() }
                )

                IconButton(
                    onClick = vm::onImageDeleteClick,
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = null
                    )
                }
            }
        }
    }
}

@Composable
private fun IngredientItem(ingredient: IngredientState) {
    val vm = LocalProductDetailViewModel.current
    // Local to each card: while true, that ingredient's quantity dialog is shown; dismiss and
    // confirm both reset it.
    var isRemoved by remember { mutableStateOf(false) }

    if (isRemoved) {
        QuantityDialog(
            onDismiss = { isRemoved = false },
            onConfirm = { value ->
                isRemoved = false
                ingredient.setName2(value)
                vm.onIngredientChanged()
            },
            initial = ingredient.getName2()
        )
    }

    ElementItemCard(
        ingredient.getImage(),
        ingredient.getName1(),
        ingredient.getDescription(),
        "${ingredient.getName2()} ${ingredient.getUnit()}",
        ingredient.getPrice(),
        {
            // In selection mode a tap goes to removeIngredient instead of opening the dialog.
            if (vm.isSelectionMode()) {
                vm.removeIngredient(ingredient)
            } else {
                isRemoved = true
            }
        },
        { vm.removeIngredient(ingredient) },
        ingredient.getSelected().value
    )
}

@Composable
private fun IngredientsBlock() {
    val vm = LocalProductDetailViewModel.current
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Header, list and total appear only once at least one step exists; the add buttons below
        // always show so the first one can be added.
        if (vm.getSteps().isNotEmpty()) {
            Text(
                text = stringResource(R.string.ingredients),
                color = AppColors.textSecondary,
                fontSize = 14.sp
            )

            Column(
                modifier = Modifier.animateContentSize(),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                vm.getSteps().forEach { IngredientItem(it) }
            }

            Text(
                text = stringResource(R.string.ingredientsTotal, vm.getTotalCost()),
                modifier = Modifier.align(Alignment.End),
                color = AppColors.textSecondary,
                fontSize = 14.sp
            )
        }

        SpacerVertical(4.dp)

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            AppButton.secondaryButton(
                onClick = vm::onProductAddClick,
                text = R.string.addIngredient,
                modifier = Modifier.weight(1f),
                icon = R.drawable.buttonIcon
            )

            AppButton.secondaryButton(
                onClick = vm::onComponentAddClick,
                text = R.string.addComponent,
                modifier = Modifier.weight(1f),
                icon = R.drawable.buttonIcon
            )
        }
    }
}

/**
 * Price and cost inputs, with the selling price text that the view model derives from them.
 */
@Composable
private fun PriceBlock() {
    val vm = LocalProductDetailViewModel.current
    Column {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            AppTextField(
                value = vm.getPrice(),
                onValueChange = { vm.setDescription(it) },
                label = stringResource(R.string.price),
                modifier = Modifier.weight(1f),
                keyboardType = KeyboardType.Decimal
            )

            AppTextField(
                value = vm.getCost(),
                onValueChange = { vm.setQuantity(it) },
                label = stringResource(R.string.cost),
                modifier = Modifier.weight(1f),
                maxLength = 5,
                readOnly = false,
                keyboardType = KeyboardType.Decimal,
                suffix = "%",
                hint = vm.getCostHint()
            )
        }

        Text(
            text = stringResource(R.string.sellingPrice, vm.getSellingPrice()),
            color = AppColors.textSecondary,
            fontSize = 14.sp
        )
    }
}

@Composable
private fun ProductDetailContent() {
    val vm = LocalProductDetailViewModel.current

    Scaffold(
        topBar = {
            // Selection mode raises and tints the top bar
            val modifier = if (vm.isSelectionMode()) {
                Modifier
                    .shadow(4.dp)
                    .background(adaptiveColor(AppColors.surfaceSelected, AppColors.surfaceSelectedDark))
            } else {
                Modifier
            }
            AppTopBar(
                vm.getTitle().getText(),
                vm::onBackClick2,
                modifier
            ) {
                IconButton(onClick = { vm.setDialogVisible(true) }) {
                    Icon(
                        imageVector = Icons.Default.Share,
                        contentDescription = null
                    )
                }
            }
        },
        bottomBar = {
            if (vm.isEditing())
                AdBanner(AdUnits.productDetailBanner)
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding(), bottom = paddingValues.calculateBottomPadding())
                .padding(horizontal = 16.dp)
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 72.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    AppTextField(
                        value = vm.getName().getText(),
                        onValueChange = { vm.getName().setText(it) },
                        label = stringResource(R.string.name),
                        modifier = Modifier.fillMaxWidth(),
                        isError = vm.getName().isError()
                    )
                }
                item { QuantityUnit() }
                item { IngredientsBlock() }
                item { PriceBlock() }
                item {
                    AppTextField(
                        value = vm.getRecipe().getText(),
                        onValueChange = { vm.getRecipe().setText(it) },
                        label = stringResource(R.string.recipe),
                        modifier = Modifier.fillMaxWidth(),
                        isError = vm.getRecipe().isError()
                    )
                }
                item { ImageBlock() }
                item {
                    AppTextField(
                        value = vm.getComment().getText(),
                        onValueChange = { vm.getComment().setText(it) },
                        label = stringResource(R.string.comment),
                        modifier = Modifier.fillMaxWidth(),
                        isError = vm.getComment().isError()
                    )
                }
                item { CalculationBlock() }
            }

            AppButton.mainButton(
                onClick = vm::onSaveClick,
                text = stringResource(R.string.save),
                modifier = Modifier
                    .offset(y = (-16).dp)
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }
    }

    // Opened by the share button and closed through onDismiss, both via setDialogVisible.
    if (vm.isVisible())
        PdfConfigurationBottomSheet(onDismiss = { vm.setDialogVisible(false) })
}

@Composable
fun ProductDetailScreen(productDetailViewModel: ProductDetailViewModel = hiltViewModel()) {
    // Event handling is set up on every composition of the screen, ahead of the content.
    productDetailViewModel.HandleEvents()
    // System back goes to onBackClick, while the top bar's arrow uses onBackClick2.
    BackHandler(onBack = productDetailViewModel::onBackClick)
    // Every private composable here reads the view model through this provider instead of taking
    // it as a parameter.
    CompositionLocalProvider(LocalProductDetailViewModel provides productDetailViewModel) {
        ProductDetailContent()
        // The progress indicator is composed after the content while isLoading is true.
        if (productDetailViewModel.isLoading)
            AppCircularProgress()
    }
}

@Composable
private fun PdfConfigurationBottomSheet(onDismiss: () -> Unit) {
    val vm = LocalProductDetailViewModel.current
    val context = LocalContext.current
    // Captured during composition so a view built later in a click handler can still join this
    // composition.
    val compositionContext = rememberCompositionContext()

    AppBottomSheet(
        onDismiss,
        {
            // The PDF view is composed within this screen's composition context
            val view = PdfContentView(context)
            // The child composition inherits this screen's composition locals, so the PDF view can
            // read LocalProductDetailViewModel.
            view.setParentCompositionContext(compositionContext)
            vm.exportPdf(view)
            // The sheet closes right after exportPdf is called.
            onDismiss()
        }
    ) {
        Text(stringResource(R.string.pdfSettings))
        SpacerVertical(8.dp)

        // Each checkbox reads and writes one view model flag, with the PDF option named by its
        // label.
        AppCheckbox(
            checked = vm.isDeleteEnabled(),
            onCheckedChange = { vm.setDeleteEnabled(it) },
            text = stringResource(R.string.pdfShowImage),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isDirty(),
            onCheckedChange = { vm.setDirty(it) },
            text = stringResource(R.string.pdfShowIngredients),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isSubmitted(),
            onCheckedChange = { vm.setSubmitted(it) },
            text = stringResource(R.string.pdfShowIngredientPrices),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isPrintable(),
            onCheckedChange = { vm.setPrintable(it) },
            text = stringResource(R.string.pdfShowTotal),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isSharingEnabled(),
            onCheckedChange = { vm.setSharingEnabled(it) },
            text = stringResource(R.string.pdfShowPrice),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isCompact(),
            onCheckedChange = { vm.setCompact(it) },
            text = stringResource(R.string.pdfShowCalculations),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Quantity input next to the unit spinner.
 */
@Composable
private fun QuantityUnit() {
    val vm = LocalProductDetailViewModel.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        AppTextField(
            value = vm.getQuantity().getText(),
            onValueChange = { vm.getQuantity().setText(it) },
            label = stringResource(R.string.quantity),
            modifier = Modifier.weight(1f),
            keyboardType = KeyboardType.Decimal,
            isError = vm.getQuantity().isError()
        )

        AppSpinner(
            vm.getBrand().getText(),
            vm.getUnits(),
            { _, item -> vm.getBrand().setText(item) },
            Modifier.weight(1f),
            stringResource(R.string.unit),
            vm.getBrand().isError()
        )
    }
}
