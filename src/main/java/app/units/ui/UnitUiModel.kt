package app.units.ui

import androidx.compose.runtime.mutableStateOf

data class UnitUiModel(
    val id: Long, val name: String
){
    /**
     * Declared in the body, so equals, hashCode and copy ignore the selection.
     */
    val selection = mutableStateOf(false)
}
