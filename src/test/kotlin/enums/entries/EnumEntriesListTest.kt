/*
 * Checks the list enumEntries builds over an enum's values array: indexing, bounds and searching.
 */
package enums.entries

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class EnumEntriesListTest {
    private enum class Light { RED, GREEN }

    @Test
    fun indexesAndSearchesItsEntries() {
        val entries = enumEntries(Light.values())
        assertEquals(listOf(Light.RED, Light.GREEN), entries)
        assertEquals(Light.GREEN, entries[1])
        assertEquals(1, entries.indexOf(Light.GREEN))
        assertThrows(IndexOutOfBoundsException::class.java) { entries[2] }

        // GREEN sits at index 0 here, where RED belongs in the enum, and the list reports GREEN
        // absent from both contains and lastIndexOf.
        val misplaced = enumEntries(arrayOf(Light.GREEN))
        assertFalse(Light.GREEN in misplaced)
        assertEquals(-1, misplaced.lastIndexOf(Light.GREEN))
    }
}
