/*
 * Draws one product as an ElementCard that is highlighted when selected and forwards click and
 * long click. Inside it, a column stacks the product's ElementItem and then one inset calculation
 * row for each entry, in list order.
 */
package productlist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.designsystem.ElementCard
import app.designsystem.ElementItem

/** A product of the list: its element row, then one row for each saved calculation. */
@Composable
fun ProductCard(
    name: String,
    quantity: String,
    price: String,
    image: String,
    onClick: () -> Unit,
    description: String,
    onLongClick: () -> Unit,
    isSelected: Boolean,
    calculationList: List<CalculationItem>,
    modifier: Modifier = Modifier,
) {
    ElementCard(onClick = onClick, modifier = modifier, onLongClick = onLongClick, highlighted = isSelected) {
        Column {
            ElementItem(image = image, title = name, description = description, quantity = quantity, price = price)
            // An empty calculationList leaves only the element row.
            calculationList.forEach {
                Column(Modifier.padding(horizontal = 8.dp)) {
                    // Fully qualified because this package's CalculationItem data class has the
                    // same simple name.
                    app.designsystem.CalculationItem(quantity = it.quantity, price = it.price)
                }
            }
        }
    }
}
