/*
 * Builds the product detail editing screen in Compose. ProductDetailScreen provides its view model
 * through LocalProductDetailViewModel, so every block reads and writes the same state without
 * taking it as a parameter. ProductDetailContent puts a scaffold around a lazy column of blocks
 * for name, quantity, ingredients, prices, description, image, catalog and calculations, with a
 * Save button drawn over the list. Text fields, checkboxes and the spinner write straight into
 * view model properties. Dialogs and the PDF sheet open from local or view model flags and report
 * their result back through view model calls.
 */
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
import app.designsystem.AppRemoteImage
import app.designsystem.AppSpinner
import app.designsystem.AppTextField
import app.designsystem.TitleTopBar
import app.designsystem.ElementItemCard
import app.designsystem.SpacerHorizontal
import app.designsystem.SpacerVertical
import app.designsystem.WeightSpacer
import ru.veldabex.telvitro.R
import designsystem.compose.forDark
import app.designsystem.theme.AppColors
import app.product.quantity.QuantityDialog

/**
 * The default throws "No ViewModel", so any block composed outside ProductDetailScreen's provider
 * fails at once instead of running without state. Because the local is static, a newly provided
 * value recomposes all of the provided content rather than only the readers.
 */
val LocalProductDetailViewModel = staticCompositionLocalOf<ProductDetailState> {
    error("No ViewModel")
}

@Composable
internal fun CalculationBlock() {
    val vm = LocalProductDetailViewModel.current
    // Null keeps the quantity dialog closed. Otherwise this holds the unit price text of the row
    // being edited, or "" for a new row, and serves as both the dialog's starting value and the
    // key passed back to onQuantityChanged.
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

        // Each row's tap lambda takes no argument, so the inner "it" still refers to this row's
        // CostCalculator. The delete icon hands the row to vm::onCalculate.
        vm.calculations.forEach {
            CalculationItem(
                it,
                { activeText = it.unitPriceText },
                vm::onCalculate
            )
        }
        SpacerVertical(4.dp)

        // An empty name opens the dialog for a new calculation
        AppButton.Secondary(
            onClick = { activeText = "" },
            titleRes = R.string.addCalculation,
            modifier = Modifier.fillMaxWidth(),
            iconRes = R.drawable.ic_add
        )
    }

    // The dialog stays composed while the key is non-null. Both confirm and dismiss reset it to
    // null, and confirm first sends the entered value together with the key it was opened with.
    activeText?.let { key ->
        QuantityDialog(
            onDismissRequest = { activeText = null },
            onConfirmIngredientQuantity = { value ->
                vm.onQuantityChanged(value, key)
                activeText = null
            },
            quantity = key
        )
    }
}

/**
 * Draws one 48dp calculation row with its unit price at the start and its total after a spacer.
 * Tapping the row runs onClick, and the trailing delete icon passes this row's item to
 * onDeleteClick.
 */
@Composable
private fun CalculationItem(
    item: CostCalculator,
    onClick: () -> Unit,
    onDeleteClick: (CostCalculator) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = item.unitPriceText)
        WeightSpacer()
        Text(text = item.totalText)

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

/**
 * Shows the image picking buttons and, once an image path is set, a 190dp preview with a delete
 * button. The gallery result goes to onImagePicked and the camera result goes to onEnabledChanged.
 */
@Composable
internal fun ImageBlock() {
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
            // PickVisualMedia returns the chosen Uri, or null when the user backs out, so
            // onImagePicked must accept null.
            val galleryLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.PickVisualMedia(),
                vm::onImagePicked
            )
            AppButton.Secondary(
                onClick = {
                    galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                titleRes = R.string.gallery,
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_image
            )

            // TakePicture writes the photo into the Uri passed to launch and returns only a
            // Boolean telling whether a photo was saved. That Boolean is what onEnabledChanged
            // receives.
            val cameraLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.TakePicture(),
                vm::onEnabledChanged
            )
            AppButton.Secondary(
                onClick = { cameraLauncher.launch(vm.getUris()) },
                titleRes = R.string.camera,
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_camera
            )
        }

        // A blank path hides the whole preview. The delete icon sits in the top-end corner over
        // the image and calls onClear.
        if (vm.imagePath.isNotBlank()) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .size(190.dp)
                    .align(Alignment.CenterHorizontally)
            ) {
                AppRemoteImage(
                    image = vm.imagePath,
                    modifier = Modifier.fillMaxSize()
                )

                IconButton(
                    onClick = vm::onClear,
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
    // True while this ingredient's quantity dialog is open. It is local to the item, so each
    // ingredient card controls its own dialog.
    var isRemoved by remember { mutableStateOf(false) }

    if (isRemoved) {
        // On confirm the dialog closes, the new amount is written into the ingredient, and only
        // then is vm.onReset called, so that call already sees the updated quantity.
        QuantityDialog(
            onDismissRequest = { isRemoved = false },
            onConfirmIngredientQuantity = { value ->
                isRemoved = false
                ingredient.setQuantity(value)
                vm.onReset()
            },
            quantity = ingredient.formattedAmount
        )
    }

    ElementItemCard(
        ingredient.image,
        ingredient.name,
        ingredient.description,
        "${ingredient.formattedAmount} ${ingredient.unit}",
        ingredient.formattedPrice,
        {
            // A tap has two outcomes. In selection mode it goes to onIngredientClick, and
            // otherwise it opens the quantity dialog. A long press always goes to
            // onIngredientClick, and the card is highlighted from the ingredient's selectedState.
            if (vm.isSelectionMode) {
                vm.onIngredientClick(ingredient)
            } else {
                isRemoved = true
            }
        },
        onLongClick = { vm.onIngredientClick(ingredient) },
        highlighted = ingredient.selectedState.value
    )
}

@Composable
internal fun IngredientsBlock() {
    val vm = LocalProductDetailViewModel.current
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The header, the list and the total appear only when there is at least one ingredient.
        // The two add buttons below stay visible, so an empty product can still get its first
        // entry.
        if (vm.ingredients.isNotEmpty()) {
            Text(
                text = stringResource(R.string.ingredients),
                color = AppColors.textSecondary,
                fontSize = 14.sp
            )

            Column(
                modifier = Modifier.animateContentSize(),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                vm.ingredients.forEach { IngredientItem(it) }
            }

            Text(
                text = stringResource(R.string.ingredientsTotal, vm.ingredientsCost),
                modifier = Modifier.align(Alignment.End),
                color = AppColors.textSecondary,
                fontSize = 14.sp
            )
        }

        SpacerVertical(4.dp)

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            AppButton.Secondary(
                onClick = vm::onAddProductClick,
                titleRes = R.string.addIngredient,
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_add
            )

            AppButton.Secondary(
                onClick = vm::onAddComponentClick,
                titleRes = R.string.addComponent,
                modifier = Modifier.weight(1f),
                iconRes = R.drawable.ic_add
            )
        }
    }
}

@Composable
internal fun PriceBlock() {
    val vm = LocalProductDetailViewModel.current
    Column {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Both fields hold raw text in the view model and use a decimal keyboard. Parsing of
            // that text happens outside this composable.
            AppTextField(
                value = vm.extraCostText,
                onValueChange = { vm.extraCostText = it },
                label = stringResource(R.string.price),
                modifier = Modifier.weight(1f),
                keyboardType = KeyboardType.Decimal
            )

            // This field takes at most 5 characters and shows a "%" suffix. vm.ndsAmount appears
            // as its hint.
            AppTextField(
                value = vm.ndsText,
                onValueChange = { vm.ndsText = it },
                label = stringResource(R.string.cost),
                modifier = Modifier.weight(1f),
                maxLength = 5,
                readOnly = false,
                keyboardType = KeyboardType.Decimal,
                suffix = "%",
                hint = vm.ndsAmount
            )
        }

        Text(
            text = stringResource(R.string.sellingPrice, vm.totalCost),
            color = AppColors.textSecondary,
            fontSize = 14.sp
        )
    }
}

@Composable
internal fun ProductDetailContent() {
    val vm = LocalProductDetailViewModel.current

    Scaffold(
        topBar = {
            // Selection mode raises and tints the top bar
            val modifier = if (vm.isSelectionMode) {
                Modifier
                    .shadow(4.dp)
                    .background(forDark(AppColors.surfaceSelected, AppColors.surfaceSelectedDark))
            } else {
                Modifier
            }
            TitleTopBar(
                vm.title.value,
                vm::onEdit,
                modifier
            ) {
                // The top bar's action buttons come from TopBarActions built on the same view
                // model, rendered in its receiver scope.
                with(TopBarActions(vm)) { renderActions() }
            }
        },
        bottomBar = {
            if (vm.isAdsVisible)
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
                    // The name field writes into vm.title.value, and vm.title.isError marks it in
                    // error. The same value is used as the top bar's title.
                    AppTextField(
                        value = vm.title.value,
                        onValueChange = { vm.title.value = it },
                        label = stringResource(R.string.name),
                        modifier = Modifier.fillMaxWidth(),
                        isError = vm.title.isError
                    )
                }
                item { QuantityUnit() }
                item { IngredientsBlock() }
                item { PriceBlock() }
                item {
                    with(DescriptionFieldContent(vm)) { renderDescriptionField() }
                }
                item { ImageBlock() }
                item {
                    with(CatalogSelectContent(vm)) { renderCatalogSelect() }
                }
                item { CalculationBlock() }
            }

            // Declaring the button after the LazyColumn inside the Box draws it on top of the
            // list, aligned to the bottom centre.
            AppButton.Main(
                onClick = vm::onSave,
                title = stringResource(R.string.save),
                modifier = Modifier
                    .offset(y = (-16).dp)
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            )
        }
    }

    // Opened by the PDF action after its premium check and closed through onDismiss.
    if (vm.isExportDialogVisible)
        PdfConfigurationBottomSheet(onDismiss = { vm.isExportDialogVisible = false })
}

@Composable
fun ProductDetailScreen(productDetailViewModel: ProductEditViewModel = hiltViewModel()) {
    // Attach is called on every composition of this screen, before anything reads the view model.
    productDetailViewModel.Attach()
    // System back and the top bar's arrow both go to onEdit.
    BackHandler(onBack = productDetailViewModel::onEdit)
    // ProductEditViewModel is provided where ProductDetailState is expected, so it must be a
    // ProductDetailState for this call to compile.
    CompositionLocalProvider(LocalProductDetailViewModel provides productDetailViewModel) {
        ProductDetailContent()
        // The progress indicator is declared after the content, so it draws over the screen while
        // isLoading is true.
        if (productDetailViewModel.isLoading)
            AppCircularProgress()
    }
}

/**
 * A bottom sheet of six checkboxes, each bound directly to an export flag on the view model, so
 * the sheet keeps no copy of the choices. Its action lambda creates the PDF view and starts the
 * export.
 */
@Composable
internal fun PdfConfigurationBottomSheet(onDismiss: () -> Unit) {
    val vm = LocalProductDetailViewModel.current
    val context = LocalContext.current
    // Captured during composition because the PDF view is created later inside a callback, where
    // no composition is running.
    val compositionContext = rememberCompositionContext()

    AppBottomSheet(
        onDismiss,
        {
            // The PDF view is composed within this screen's composition context
            val view = ProductPdfView(context)
            // Setting the parent context lets the view's own composition inherit this screen's
            // composition locals, including LocalProductDetailViewModel.
            view.setParentCompositionContext(compositionContext)
            vm.onExport(view)
            // The sheet closes right after onExport is called.
            onDismiss()
        }
    ) {
        Text(stringResource(R.string.pdfSettings))
        SpacerVertical(8.dp)

        AppCheckbox(
            checked = vm.isImageIncluded,
            onCheckedChange = { vm.isImageIncluded = it },
            text = stringResource(R.string.pdfShowImage),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isIngredientsIncluded,
            onCheckedChange = { vm.isIngredientsIncluded = it },
            text = stringResource(R.string.pdfShowIngredientPrices),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isExtraCostIncluded,
            onCheckedChange = { vm.isExtraCostIncluded = it },
            text = stringResource(R.string.pdfShowExtraPrice),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isNdsIncluded,
            onCheckedChange = { vm.isNdsIncluded = it },
            text = stringResource(R.string.pdfShowNds),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isDescriptionIncluded,
            onCheckedChange = { vm.isDescriptionIncluded = it },
            text = stringResource(R.string.pdfShowDescription),
            modifier = Modifier.fillMaxWidth()
        )

        AppCheckbox(
            checked = vm.isCalculationsIncluded,
            onCheckedChange = { vm.isCalculationsIncluded = it },
            text = stringResource(R.string.pdfShowCalculations),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
internal fun QuantityUnit() {
    val vm = LocalProductDetailViewModel.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The quantity field is backed by vm.quantity, and vm.quantity.isError marks it in error.
        AppTextField(
            value = vm.quantity.value,
            onValueChange = { vm.quantity.value = it },
            label = stringResource(R.string.quantity),
            modifier = Modifier.weight(1f),
            keyboardType = KeyboardType.Decimal,
            isError = vm.quantity.isError
        )

        // The spinner lists vm.units. Its selection callback ignores the index and stores the
        // chosen item in vm.unit.value.
        AppSpinner(
            vm.unit.value,
            vm.units,
            { _, item -> vm.unit.value = item },
            Modifier.weight(1f),
            stringResource(R.string.unit),
            true
        )
    }
}
