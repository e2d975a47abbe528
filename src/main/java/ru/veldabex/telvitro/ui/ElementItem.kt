/*
 * Base of a selectable list row. Subclasses supply the id, name and description, and each instance
 * carries its own Compose selection flag. Equality and hashing go by identity, so a set or map
 * finds a row only through that same instance.
 */
package ru.veldabex.telvitro.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** One row of a catalog list: a catalog, a product or a component, which the user can select. */
abstract class ElementItem {
    abstract val id: Long
    abstract val name: String
    abstract val description: String
    /**
     * Every new instance starts unselected, so a reloaded list begins with nothing selected.
     */
    val selected: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Each item holds its own selection, so it equals only itself, and the data classes below
     * don't make their own equals: a reloaded list's item is never taken for the one it replaces,
     * whose row actions would then select the item no longer listed.
     */
    final override fun equals(other: Any?): Boolean = this === other

    /**
     * Identity hash, to agree with the identity equals above.
     */
    final override fun hashCode(): Int = System.identityHashCode(this)
}
