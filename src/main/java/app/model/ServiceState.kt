/*
 * Service state: not set up, failed with a message, or ready.
 */
package app.model

sealed interface ServiceState {
    data object None : ServiceState {
        override fun toString(): String = "None"
    }

    /**
     * As an inline value class, Fail holds only its message string.
     */
    @JvmInline
    value class Fail(val message: String) : ServiceState
    data object Ready : ServiceState {
        override fun toString(): String = "Ready"
    }
}
