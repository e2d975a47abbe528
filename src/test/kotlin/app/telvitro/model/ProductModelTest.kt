/*
 * Checks ProductModel's price arithmetic using one component, flour at 50 for 2 kg, which is 25
 * per kg.
 */
package app.telvitro.model

import org.junit.Assert.assertEquals
import org.junit.Test

class ProductModelTest {
    private val flour = ComponentModel("Flour", 2.0, "kg", 50.0, "", "", 0, 1)

    private fun product(ingredients: List<Ingredient>, quantity: Double = 4.0, extra: Double = 25.0, nds: Double = 10.0) =
        ProductModel("Pie", quantity, "pcs", extra, nds, "", "", 0, ingredients, emptyList(), 2)

    @Test
    fun priceFiguresComeFromIngredientsExtraPriceAndVat() {
        // Three kg at 25 is 75; the extra 25 makes 100, 10 percent of that is VAT 10, so the total
        // is 110, and 27.5 for each of 4 pieces.
        val pie = product(listOf(IngredientComponent(flour, 3.0)))
        assertEquals(75.0, ProductModel.sumIngredientPrices(pie.ingredients), 1e-9)
        assertEquals(10.0, ProductModel.calculateNds(75.0, 25.0, 10.0), 1e-9)
        assertEquals(110.0, pie.totalPrice, 1e-9)
        assertEquals(27.5, pie.pricePerUnit, 1e-9)

        // Two pieces of the pie at 27.5, with no extra or VAT, make 55.
        val box = product(listOf(IngredientProduct(pie, 2.0)), quantity = 1.0, extra = 0.0, nds = 0.0)
        assertEquals(55.0, box.totalPrice, 1e-9)
    }

    @Test
    fun zeroQuantitiesGiveZeroUnitPrices() {
        // A zero quantity makes the per-unit figure exactly 0, not infinity or NaN.
        assertEquals(0.0, product(listOf(IngredientComponent(flour, 3.0)), quantity = 0.0).pricePerUnit, 0.0)
        assertEquals(0.0, flour.copy(quantity = 0.0).unitPrice, 0.0)
    }
}
