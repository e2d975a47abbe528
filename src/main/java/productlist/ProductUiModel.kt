/*
 * A product row that holds display strings and extends ElementItem, so it can share the list with
 * catalogs.
 */
package productlist

import ru.veldabex.telvitro.ui.ElementItem

data class ProductUiModel(
    override val id: Long,
    override val name: String,
    override val description: String,
    val quantity: String,
    val price: String,
    val image: String,
    val calculationList: List<CalculationItem>
) : ElementItem()
