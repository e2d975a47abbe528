/*
 * Parses strings to Int or Long in a radix without throwing, returning null for empty, sign-only,
 * non-digit or out-of-range input. Digits are gathered as a negative value, whose range is one
 * larger, and negated at the end unless a minus sign was given.
 */
package app.parse

object IntegralParser {
    fun throwInvalidNumber(input: String): Nothing =
        throw NumberFormatException("Invalid number format: '$input'")

    fun String.toIntOrNull(): Int? = toIntOrNull(radix = 10)

    fun String.toIntOrNull(radix: Int): Int? {
        checkRadix(radix)
        val length = length
        if (length == 0) return null

        val start: Int
        val isNegative: Boolean
        val limit: Int

        val firstChar = this[0]
        // A character below '0' can only be a sign here; any other such character is rejected.
        if (firstChar < '0') { // Possible leading sign
            if (length == 1) return null

            start = 1

            if (firstChar == '-') {
                isNegative = true
                limit = Int.MIN_VALUE
            } else if (firstChar != '+') {
                return null
            } else {
                isNegative = false
                // Positive results may reach only -Int.MAX_VALUE before negation, so the final
                // negation cannot overflow.
                limit = -Int.MAX_VALUE
            }
        } else {
            start = 0
            isNegative = false
            limit = -Int.MAX_VALUE
        }

        // A first bound for every radix; on first passing it, the exact limit / radix replaces it,
        // and passing that too means overflow.
        val limitForMaxRadix = -59652323
        var limitBeforeMul = limitForMaxRadix
        var result = 0

        for (i in start until length) {
            val digit = this[i].digitOf(radix)
            if (digit < 0) return null

            if (result < limitBeforeMul) {
                if (limitBeforeMul != limitForMaxRadix) return null
                limitBeforeMul = limit / radix
                if (result < limitBeforeMul) return null
            }
            result *= radix
            // Checked as result < limit + digit so the test itself cannot overflow: for
            // "2147483648", -2147483640 < -2147483639 gives null, while "-2147483648" passes and
            // returns -2147483648.
            if (result < limit + digit) return null
            result -= digit
        }

        return if (isNegative) result else -result
    }

    fun String.toLongOrNull(): Long? = toLongOrNull(radix = 10)

    fun String.toLongOrNull(radix: Int): Long? {
        checkRadix(radix)
        val length = length
        if (length == 0) return null

        val start: Int
        val isNegative: Boolean
        val limit: Long

        val first = this[0]
        if (first < '0') {
            if (length == 1) return null
            start = 1
            when (first) {
                '-' -> {
                    isNegative = true
                    limit = Long.MIN_VALUE
                }
                '+' -> {
                    isNegative = false
                    limit = -Long.MAX_VALUE
                }
                else ->
                    return null
            }
        } else {
            start = 0
            isNegative = false
            limit = -Long.MAX_VALUE
        }

        // Same scheme as toIntOrNull, with Long bounds.
        val limitForMaxRadix: Long = -256204778801521550L
        var limitBeforeMul: Long = limitForMaxRadix
        var result: Long = 0
        for (index in start until length) {
            val digit = this[index].digitOf(radix)
            if (digit < 0) return null
            if (result < limitBeforeMul) {
                if (limitBeforeMul != limitForMaxRadix) return null
                limitBeforeMul = limit / radix
                if (result < limitBeforeMul) return null
            }
            result *= radix
            if (result < limit + digit) return null
            result -= digit
        }
        return if (isNegative) result else -result
    }
}
