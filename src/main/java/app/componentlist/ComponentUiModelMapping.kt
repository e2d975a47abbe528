/*
 * Converts domain component models into list rows, joining the quantity and unit with one space
 * and formatting the price with its currency.
 */
package app.componentlist

import app.util.PriceFormatter
import app.telvitro.model.ComponentModel

internal fun ComponentModel.toComponentUiModel(): ComponentUiModel {
    return ComponentUiModel(
        id = id,
        name = name,
        description = description,
        quantity = "$quantity $unit",
        price = PriceFormatter.formatWithCurrency(price),
        image = image
    )
}

/**
 * Keeps the input order; an empty list gives an empty list.
 */
internal fun List<ComponentModel>.toComponentUiModels(): List<ComponentUiModel> {
    return map { it.toComponentUiModel() }
}
