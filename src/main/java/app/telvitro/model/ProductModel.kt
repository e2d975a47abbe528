/*
 * Prices a product from its ingredients: the total is the summed ingredient prices plus extraPrice
 * plus an nds percentage taken on both, and the per-unit price divides that total by quantity. The
 * lazy instance properties hand their fields to the companion functions, which also take raw
 * values, so a price can be computed before a model exists.
 */
package app.telvitro.model

data class ProductModel(
    val name: String,
    val quantity: Double,
    val unit: String,
    val extraPrice: Double,
    val nds: Double,
    val description: String,
    val image: String,
    val catalogId: Long,
    val ingredients: List<Ingredient>,
    val calculations: List<CalculationModel>,
    val id: Long
) {

    /**
     * Computed only on first read, like the other derived prices; calculateTotalPrice works out
     * the same nds figure on its own.
     */
    private val ndsAmount: Double by lazy {
        calculateNds(
            ingredientsPrice = sumIngredientPrices(ingredientList = ingredients),
            extraPrice = extraPrice,
            nds = nds
        )
    }

    /**
     * @return [Double] Итоговая цена продукта: стоимость ингредиентов + ндс + доп. трата.
     */
    val totalPrice: Double by lazy {
        calculateTotalPrice(
            ingredientList = ingredients,
            extraPrice = extraPrice,
            nds = nds
        )
    }

    /**
     * @return [Double] Цена за единицу продукта.
     */
    val pricePerUnit: Double by lazy {
        calculatePricePerUnit(
            quantity = quantity,
            ingredientList = ingredients,
            extraPrice = extraPrice,
            nds = nds
        )
    }

    companion object {

        /**
         * @return [Double] Сумма НДС за продукт.
         */
        fun calculateNds(ingredientsPrice: Double, extraPrice: Double, nds: Double): Double =
            (ingredientsPrice + extraPrice) * nds / 100

        /**
         * @return [Double] Сумма всех цен ингредиентов.
         */
        fun sumIngredientPrices(ingredientList: List<Ingredient>): Double = ingredientList.sumOf { it.price }

        /**
         * @return [Double] Цена за единицу продукта.
         */
        fun calculatePricePerUnit(quantity: Double, ingredientList: List<Ingredient>, extraPrice: Double, nds: Double): Double =
            if (quantity != 0.0) calculateTotalPrice(ingredientList = ingredientList, extraPrice = extraPrice, nds = nds) / quantity else 0.0

        /**
         * @return [Double] Итоговая цена продукта: стоимость ингредиентов + ндс + доп. трата.
         */
        fun calculateTotalPrice(ingredientList: List<Ingredient>, extraPrice: Double, nds: Double): Double {
            // Summed once and reused for both the base and the nds part, e.g. ingredients 100,
            // extraPrice 20, nds 20 gives 120 + 24 = 144, and quantity 2 makes pricePerUnit 72,
            // while zero quantity gives 0.0.
            val ingredientsPrice: Double = sumIngredientPrices(ingredientList = ingredientList)
            return ingredientsPrice + extraPrice + calculateNds(
                ingredientsPrice = ingredientsPrice,
                extraPrice = extraPrice,
                nds = nds
            )
        }

    }

}
