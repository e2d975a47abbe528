/*
 * Lays out a product detail sheet in Compose: a header row with the name and an optional image,
 * then code and unit, an ingredient table with optional prices and a total, notes, dimensions,
 * weight, description and cost calculations. The public productDetailPdf only forwards its
 * arguments to the private ProductDetailPdf, which places every section in one Column, so the
 * order of calls there is the order on the page. Optional sections are skipped when their inputs
 * are null or empty. Ingredient rows share a border modifier in which only the first row draws a
 * top edge, so adjoining rows never draw two lines at the same edge.
 */
package product.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.designsystem.AppSyncImage
import app.designsystem.BorderBrushes
import app.designsystem.CalculationItem
import app.designsystem.SpacerVertical
import app.util.PriceFormatter
import ru.veldabex.telvitro.R
import designsystem.compose.clipRounded

@Composable
fun productDetailPdf(
    name: String,
    imageUrl: String?,
    code: String,
    unitName: String,
    ingredients: List<IngredientState>,
    showPrice: Boolean,
    notes: String?,
    width: String?,
    height: String?,
    weight: String,
    description: String?,
    calculations: List<CostCalculator>,
) {
    // Passes every argument through unchanged.
    ProductDetailPdf(
        name = name,
        imageUrl = imageUrl,
        code = code,
        unitName = unitName,
        ingredients = ingredients,
        showPrice = showPrice,
        notes = notes,
        width = width,
        height = height,
        weight = weight,
        description = description,
        calculations = calculations,
    )
}

@Composable
private fun ProductDetailPdf(
    name: String,
    imageUrl: String?,
    code: String,
    unitName: String,
    ingredients: List<IngredientState>,
    showPrice: Boolean,
    notes: String?,
    width: String?,
    height: String?,
    weight: String,
    description: String?,
    calculations: List<CostCalculator>,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A blank URL such as "  " counts as no image, so the title then takes the full row
            // width.
            val hasImage = imageUrl != null && imageUrl.isNotBlank()

            // With an image the title gets half the row width (0.5f) and sits at the row's bottom,
            // next to the 300dp image.
            Text(
                modifier = Modifier.fillMaxWidth(if (hasImage) 0.5f else 1f)
                    .align(Alignment.Bottom)
                    .padding(horizontal = 8.dp),
                textAlign = TextAlign.Center,
                text = name,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            if (hasImage) {
                // checkNotNull cannot fail here because hasImage already excludes a null URL.
                AppSyncImage(
                    url = checkNotNull(imageUrl),
                modifier =
                        Modifier.width(300.dp).clipRounded(8.dp)
                )
            }
        }
        SpacerVertical(24.dp)
        Text(stringResource(R.string.details_format, code, unitName))
        SpacerVertical(16.dp)
        IngredientList(ingredients, showPrice)

        // Notes appear whenever they are non-null, even if blank, unlike the description, which
        // falls back to "-".
        notes?.also {
            SpacerVertical(8.dp)
            Text(stringResource(R.string.notes_format, it))
        }

        // Dimensions need both values; a width without a height, or the reverse, shows nothing.
        if (width != null && height != null) {
            SpacerVertical(8.dp)
            Text(stringResource(R.string.dimensions_format, width, height))
        }
        SpacerVertical(8.dp)
        // Weight is non-nullable and is always shown.
        Text(stringResource(R.string.weight_format, weight))
        description?.also {
            Description(it)
        }
        // An empty list omits the whole section, heading included; CalculationList adds its own
        // 16dp leading spacer.
        if (calculations.isNotEmpty()) CalculationList(calculations, unitName)
    }
}

@Composable
private fun IngredientItem(
    name: String,
    amount: String,
    price: String,
    isHeader: Boolean,
    showPrice: Boolean,
) {
    // drawBorder comes before padding, so the lines frame the whole row, including the 4dp
    // horizontal padding.
    Row(
        modifier = Modifier.fillMaxWidth()
            .drawBorder(isHeader)
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            horizontalAlignment = Alignment.Start
        ) {
            Text(name)
            Text(amount)
        }
        // Without prices, the name and amount column is the only child and stays at the start.
        if (showPrice) {
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = price
            )
        }
    }
}

@Composable
private fun IngredientList(
    ingredients: List<IngredientState>,
    showPrice: Boolean
) {
    // An empty list returns before the heading, so neither the table nor the total is shown.
    if (ingredients.isEmpty()) return
    Text(
        text = stringResource(R.string.ingredients),
        fontWeight = FontWeight.Bold
    )
    SpacerVertical(2.dp)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only index 0 is flagged as header and gets a top edge; the amount joins the formatted
        // amount and unit with a space, e.g. "200" and "g" give "200 g".
        ingredients.forEachIndexed { index, ingredient ->
            IngredientItem(
                name = ingredient.name,
                amount = ingredient.formattedAmount + " " + ingredient.unit,
                price = ingredient.formattedPrice,
                isHeader = index == 0,
                showPrice = showPrice
            )
        }
    }
    if (showPrice) {
        // The total sums the raw ingredient prices, not the formatted strings, and formats once,
        // e.g. 150 and 250 give 400 before the currency is added.
        val total = PriceFormatter.formatWithCurrency(
            ingredients.sumOf { it.ingredient.price }
        )
        SpacerVertical(2.dp)
        Text(stringResource(R.string.total_format, total))
    }
}
@Composable
private fun CalculationList(
    calculations: List<CostCalculator>,
    unitName: String
) {
    SpacerVertical(16.dp)
    Text(
        text = stringResource(R.string.calculations),
        fontWeight = FontWeight.Bold
    )
    SpacerVertical(4.dp)
    Column {
        // Each entry pairs unitPriceText plus the unit name with totalText.
        calculations.forEach { calculation ->
            CalculationItem(
                quantity = calculation.unitPriceText + " " + unitName,
                price = calculation.totalText
            )
        }
    }
}

@Composable
private fun Description(text: String) {
    SpacerVertical(16.dp)
    Text(
        text = stringResource(R.string.description),
        fontWeight = FontWeight.Bold
    )
    SpacerVertical(4.dp)
    // ifBlank turns an empty or whitespace description into null, so the elvis shows "-" instead.
    Text(text.ifBlank { null } ?: "-")
}

// Draws the right, bottom and left cell edges; the first row also gets a top edge.
private fun Modifier.drawBorder(isHeader: Boolean): Modifier = this.composed {
    drawWithCache {
        onDrawWithContent {
            // Content is drawn first so the border lines are painted on top of it.
            drawContent()
            // Later rows skip the top edge because the row above already drew its bottom edge at
            // that line.
            if (isHeader) {
                drawLine(
                    brush = BorderBrushes.brush(),
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f)
                )
            }
            drawLine(
                brush = BorderBrushes.brush(),
                start = Offset(size.width, 0f),
                end = Offset(size.width, size.height)
            )
            drawLine(
                brush = BorderBrushes.brush(),
                start = Offset(0f, size.height),
                end = Offset(size.width, size.height)
            )
            drawLine(
                brush = BorderBrushes.brush(),
                start = Offset(0f, 0f),
                end = Offset(0f, size.height)
            )
        }
    }
}
