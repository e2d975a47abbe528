/*
 * Checks that FloatingParser's extensions return the parsed value, or null when the text is not
 * one complete number.
 */
package app.parse

import app.parse.FloatingParser.toDoubleOrNull
import app.parse.FloatingParser.toFloatOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FloatingParserTest {
    @Test
    fun givesTheNumberOrNull() {
        assertEquals(1500.0, "1.5e3".toDoubleOrNull())
        // Hex form: 1.8 in base 16 is 1.5, and p1 doubles it, giving 3.0.
        assertEquals(3.0, "0x1.8p1".toDoubleOrNull())
        assertEquals(2.5f, " 2.5f ".toFloatOrNull())
        assertNull("1.2.3".toDoubleOrNull())
        assertNull("1e".toFloatOrNull())
    }
}
