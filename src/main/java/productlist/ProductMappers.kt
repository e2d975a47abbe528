/*
 * Turns domain products into display rows with preformatted strings. Quantities get the unit
 * appended, and prices go through PriceFormatter with currency.
 */
package productlist

import app.telvitro.model.CalculationModel
import app.telvitro.model.ProductModel
import app.util.PriceFormatter

/**
 * Each line is priced as quantity times pricePerUnit. For example, 2 at 3.5 gives 7.0 and a
 * quantity text of "2 kg" for unit kg.
 */
private fun List<CalculationModel>.toCalculationItems(unit: String, pricePerUnit: Double): List<CalculationItem> {
    return map { item ->
        val itemPrice = item.quantity * pricePerUnit
        CalculationItem(
            quantity = "${item.quantity} $unit",
            price = PriceFormatter.formatWithCurrency(itemPrice),
        )
    }
}

/**
 * The row price shows the model's totalPrice as given and is not summed from the calculation
 * lines.
 */
fun ProductModel.toProductUiModel(): ProductUiModel {
    return ProductUiModel(
        id = id,
        name = name,
        description = description,
        quantity = "$quantity $unit",
        price = PriceFormatter.formatWithCurrency(totalPrice),
        image = image,
        calculationList = calculations.toCalculationItems(unit, pricePerUnit)
    )
}

fun List<ProductModel>.toProductUiModels(): List<ProductUiModel> {
    return map { it.toProductUiModel() }
}
