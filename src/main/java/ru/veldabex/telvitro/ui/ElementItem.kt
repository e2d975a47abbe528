package ru.veldabex.telvitro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** One row of a catalog list: a catalog, a product or a component, which the user can select. */
abstract class ElementItem {
    abstract val id: Long
    abstract val name: String
    abstract val description: String
    val selected: MutableState<Boolean> = mutableStateOf(false)
}
