/*
 * Presents an enum's constants array as a read-only list that answers membership and position
 * queries by ordinal instead of by scanning. It relies on the array holding each constant at its
 * own ordinal index. get still bounds-checks through AbstractList before indexing.
 */
package enums.entries

import collections.AbstractList
import java.io.Serializable

internal class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, Serializable {
    override val size: Int
        get() = entries.size

    // Entries are stored by ordinal, so a lookup at the element's ordinal is enough.
    override fun contains(element: E): Boolean = entries.getOrNull(element.ordinal) == element

    override fun get(index: Int): E {
        AbstractList.checkElementIndex(index, entries.size)
        return entries[index]
    }

    /**
     * With constants A, B, C, indexOf(C) reads slot 2, finds C there and returns 2; an empty or
     * mismatched slot gives -1.
     */
    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) != element) -1 else ordinal
    }

    /**
     * With one slot per ordinal, the first and last positions coincide.
     */
    override fun lastIndexOf(element: E): Int = indexOf(element)
}
