/*
 * Keeps a screen's text fields in Compose state. EditableName holds one field's text and its error
 * flag. Setting value clears the flag, so a shown error goes away as soon as the text changes.
 * validatedFieldState gives a property delegate whose state holds the whole EditableName, so
 * replacing the field object also recomposes whatever reads it.
 */
package ru.veldabex.telvitro.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.properties.ReadWriteProperty

/**
 * A text field's value and whether it is in error. A new value clears the error.
 */
class EditableName(value: String = "") {
    /**
     * Private so that every change of the text goes through value, which resets isError.
     */
    private var text by mutableStateOf(value)

    var isError by mutableStateOf(false)

    var value: String
        get() = text
        set(value) {
            text = value
            isError = false
        }
}

/**
 * Makes the properties that hold a screen's fields, so that swapping a field recomposes.
 */
object ValidatedFieldFactory {
    fun create(): ReadWriteProperty<Any?, EditableName> {
        val state = mutableStateOf(EditableName())
        return object : ReadWriteProperty<Any?, EditableName> {
            override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>) = state.value

            override fun setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, value: EditableName) {
                state.value = value
            }
        }
    }
}

fun validatedFieldState() = ValidatedFieldFactory.create()
