/*
 * Wraps an enum's constants array in a read-only list indexed by ordinal.
 */
package enums.entries

fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
