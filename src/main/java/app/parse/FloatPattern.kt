/*
 * The regex is built once, on first use of the object.
 */
package app.parse

/** The strings that java.lang.Double.valueOf accepts, as its documentation gives them. */
object FloatPattern {
    val regex: Regex = run {
        val digits = "(\\p{Digit}+)"
        val hexDigits = "(\\p{XDigit}+)"
        val exp = "[eE][+-]?$digits"
        val hexString = "(0[xX]$hexDigits(\\.)?)|(0[xX]$hexDigits?(\\.)$hexDigits)"
        val number = "($digits(\\.)?($digits?)($exp)?)|(\\.($digits)($exp)?)|(($hexString)[pP][+-]?$digits)"
        // Leading and trailing characters up to space are allowed: " 1.5e3f " and "0x1p3" match in
        // full, while "1e" does not.
        Regex("[\\x00-\\x20]*[+-]?(NaN|Infinity|(($number)[fFdD]?))[\\x00-\\x20]*")
    }
}
