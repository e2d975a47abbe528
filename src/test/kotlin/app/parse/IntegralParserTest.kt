/*
 * Checks IntegralParser's toIntOrNull and toLongOrNull at each type's range limits, with a radix,
 * a lone sign and stray characters.
 */
package app.parse

import app.parse.IntegralParser.toIntOrNull
import app.parse.IntegralParser.toLongOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class IntegralParserTest {
    @Test
    fun givesTheNumberOrNull() {
        assertEquals(Int.MIN_VALUE, "-2147483648".toIntOrNull())
        // One past Int.MAX_VALUE overflows and gives null rather than a wrapped number.
        assertNull("2147483648".toIntOrNull())
        // Radix 16 with a leading plus: ff is 15 times 16 plus 15, so 255.
        assertEquals(255, "+ff".toIntOrNull(16))
        assertNull("12a".toIntOrNull())
        assertNull("-".toIntOrNull())
        assertEquals(Long.MIN_VALUE, "-9223372036854775808".toLongOrNull())
        assertNull("9223372036854775808".toLongOrNull())
    }
}
