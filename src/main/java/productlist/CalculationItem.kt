package productlist

/** One saved calculation of a product card: a quantity and its price, as display text. */
data class CalculationItem(val quantity: String, val price: String)
