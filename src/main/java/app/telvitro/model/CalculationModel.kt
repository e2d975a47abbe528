/*
 * Holds one calculated quantity with an id defaulting to zero.
 */
package app.telvitro.model

data class CalculationModel(
    val quantity: Double,
    val id: Long = 0
)
