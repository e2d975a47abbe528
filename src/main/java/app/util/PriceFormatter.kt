package app.util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

@Suppress("MemberVisibilityCanBePrivate", "unused")
object PriceFormatter {

    /**
     * Set by setFractionDigits or setConfig, which must run before parse.
     */
    private lateinit var decimalFormat: DecimalFormat

    private var groupingSeparator = 0.toChar()

    private var decimalSeparator = 0.toChar()

    private var fractionDigits = 0

    private var currencySymbol = ""

    private val separators = charArrayOf('.', ',')

    /**
     * Set config for price formatting
     * @param fractionDigits - maximum digits of fractional part
     * @param currencySymbol - currency symbol
     */
    fun setConfig(fractionDigits: Int, currencySymbol: String) {
        // Fraction digits are applied first, so a blank symbol throws after they already changed.
        this.setFractionDigits(fractionDigits)
        this.setCurrencySymbol(currencySymbol)
    }

    /**
     * Format double value to string
     * @param value - double value
     * @return string price value
     */
    fun format(value: Double): String {
        return try {
            // Zero always formats with no fraction digits.
            val decimalValue = if (value == 0.0) {
                0
            } else {
                // The shortest decimal text of the double gives the real scale, e.g. 1.5 gives
                // scale 1 and 2.0 gives 0. NaN and Infinity throw NumberFormatException here.
                val bigDecimal = BigDecimal(value.toString())
                bigDecimal.stripTrailingZeros().scale()
            }

            // The scale is capped at fractionDigits and floored at 0, since 100.0 strips to 1E+2
            // with scale -2. With fractionDigits 2: 1.5 → "1.5", 1.2345 → "1.23".
            val scale = max(0, min(decimalValue, fractionDigits))

            val format = "%." + scale + "f"
            // Separators come from the default locale, not from decimalFormat.
            String.format(Locale.getDefault(), format, value)
        } catch (exception: NumberFormatException) {
            logError(exception)
            ""
        }
    }

    /**
     * @param value - price
     * @return formatted price with currency symbol
     */
    fun formatWithCurrency(value: Double): String {
        val priceString = format(value)
        // A failed format yields "" rather than a lone currency symbol.
        return if (priceString.isNotBlank()) "$priceString $currencySymbol" else ""
    }

    /**
     * Parse string value to double
     * @param source - string number
     * @return double value
     */
    fun parse(source: CharSequence?): Double {
        return try {
            // Null, blank and unparsable input all yield 0.0.
            if (source == null || source.isBlank()) {
                0.0
            } else {
                // Either '.' or ',' is accepted as the decimal mark: with decimal ',' the text
                // "12.5" becomes "12,5" and parses to 12.5.
                val value = source.toString().replace(groupingSeparator, decimalSeparator)
                decimalFormat.parse(value).toDouble()
            }
        } catch (exception: ParseException) {
            logError(exception)
            0.0
        } catch (exception: NumberFormatException) {
            logError(exception)
            0.0
        }
    }

    /**
     * Set currency symbol
     * @param currencySymbol
     */
    fun setCurrencySymbol(currencySymbol: String) {
        if (currencySymbol.isBlank())
            throw IllegalArgumentException("Need set currency symbol")

        this.currencySymbol = currencySymbol
    }

    /**
     * Set maximum digits of fractional part
     * @param fractionDigits
     */
    fun setFractionDigits(fractionDigits: Int) {
        this.fractionDigits = fractionDigits
        // A fresh DecimalFormat takes the default locale's symbols, so the decimal separator
        // follows that locale.
        this.decimalFormat = DecimalFormat()
        this.decimalFormat.maximumFractionDigits = fractionDigits
        this.decimalFormat.minimumFractionDigits = fractionDigits
        this.decimalFormat.decimalFormatSymbols.let {
            this.setDecimalSeparator(it.decimalSeparator)
        }
    }

    /**
     * Set decimal separator
     * @param separator char
     */
    fun setDecimalSeparator(separator: Char) {
        this.decimalSeparator = separator
        // Grouping is whichever of '.' or ',' isn't the decimal separator; if the separator is
        // neither, it is '.'.
        this.groupingSeparator = separators.toList()
            .filter { it != decimalSeparator }[0]
    }
}
