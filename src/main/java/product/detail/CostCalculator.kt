/*
 * Keeps a calculation model in Compose state next to an editable amount, and derives formatted
 * texts from both, so anything reading those texts recomposes when either one changes. Equality
 * and hashing follow only the held calculation model.
 */
package product.detail

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.telvitro.model.CalculationModel
import app.util.PriceFormatter

class CostCalculator(calculation: CalculationModel) {
    /**
     * Computed lazily on first read, after calculationState exists; for example, amount 2.5 with
     * quantity 4 formats 10.0.
     */
    val totalText by derivedStateOf {
        PriceFormatter.formatWithCurrency(amount * calculationState.value.quantity)
    }
    var amount by  mutableDoubleStateOf(0.0)

    val unitPriceText by derivedStateOf {
        PriceFormatter.format(calculationState.value.quantity)
    }

    // Observable so the derived texts follow calculation changes
    private val calculationState = mutableStateOf(calculation)

    fun updateCalculation(quantity: Double) {
        // Replaces the model with a changed copy so that Compose observes the state change.
        calculationState.value = calculationState.value.copy(
            quantity = quantity
        )
    }
    fun getCalculation(): CalculationModel {
        return calculationState.value
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CostCalculator) return false
        return other.getCalculation() == getCalculation()
    }
    override fun hashCode(): Int = getCalculation().hashCode()
}
