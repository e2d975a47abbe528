/*
 * Radix checks and digit values for parsing in radixes 2 to 36.
 */
package app.parse

/** Returns [radix], or throws if it is outside 2..36. */
internal fun checkRadix(radix: Int): Int {
    // Radix 16 is returned unchanged, while 1 or 37 throws.
    if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
        throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
    }
    return radix
}

/** The value of this digit in [radix], or -1 if it is not one. */
internal fun Char.digitOf(radix: Int): Int = Character.digit(code, radix)
