/*
 * Result of a purchase: a single success object, or a failure that carries a numeric code.
 */
package app.model

sealed interface PurchaseResult {
    /**
     * Because the primary constructor is private, callers create a Failure from a code alone, and
     * the message stays null.
     */
    data class Failure private constructor(val code: Int, val message: String?) : PurchaseResult {
        constructor(code: Int) : this(code, null)

        override fun toString(): String = "Fail(code=$code, message=$message)"
    }

    data object Success : PurchaseResult {
        override fun toString(): String = "Success"
    }
}
