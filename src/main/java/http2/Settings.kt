package http2

/** Settings describe characteristics of the sending peer, which are used by the receiving peer.  */
class Settings {
    /** Bitfield of which flags that values contains.  */
    private var bitField = 0
    private val values = IntArray(settingsLength)

    internal operator fun set(id: Int, value: Int): Settings {
        // Only ids 0 until 10 are stored; any other id is silently dropped, so each id's flag bit
        // fits in the Int bitfield.
        if (id < 0 || id >= values.size) return this // Discard unknown settings.
        bitField = bitField or (1 shl id)
        values[id] = value
        return this
    }

    internal fun isSet(id: Int): Boolean {
        val bit = 1 shl id
        return (bitField and bit) != 0
    }

    /** Returns the value for the specified setting.  */
    internal operator fun get(id: Int): Int {
        // Does not check isSet; an unset slot returns 0.
        return values[id]
    }

    /** Returns the number of settings that are specified in this settings.  */
    internal fun size(): Int {
        // Counts flag bits, e.g. ids 1 and 7 set gives 2, whatever their values.
        return Integer.bitCount(bitField)
    }

    /**
     * Returns the initial size of the peer's flow control window, or 65535 if it is not set.
     */
    internal val initialWindowSize: Int
        get() {
            // An explicit value, even 0, overrides the 65535 default.
            return if (isSet(INITIAL_WINDOW_SIZE)) values[INITIAL_WINDOW_SIZE] else 65535 // Default initial window size.
        }

    /**
     * Returns the initial size in bytes of the header compression table, or -1 if it is not set.
     */
    internal val headerTableSize: Int
        get() {
            return if (isSet(HEADER_TABLE_SIZE)) values[HEADER_TABLE_SIZE] else -1
        }

    /**
     * Returns the maximum frame size, or [defaultValue] if it is not set.
     */
    internal fun getMaxFrameSize(defaultValue: Int): Int {
        return if (isSet(MAX_FRAME_SIZE)) values[MAX_FRAME_SIZE] else defaultValue
    }

    /**
     * Returns the maximum number of concurrent streams, or [Int.MAX_VALUE] if it is not set.
     */
    internal val maxConcurrentStreams: Int
        get() {
            // Unset means no limit, reported as Int.MAX_VALUE.
            return if (isSet(MAX_CONCURRENT_STREAMS)) values[MAX_CONCURRENT_STREAMS] else Int.MAX_VALUE
        }

    /** Writes `other` into this. Any settings declared in both will be overwritten.  */
    internal fun merge(other: Settings) {
        for (i in 0 until settingsLength) {
            // Only ids set in other are copied, so settings it lacks keep their current value
            // here.
            if (other.isSet(i)) set(i, other[i])
        }
    }

    companion object {
        /** Number of setting slots. */
        private const val settingsLength = 10

        /** Setting id of the header compression table size. */
        internal const val HEADER_TABLE_SIZE = 1

        /** Setting id of the initial flow control window size. */
        internal const val INITIAL_WINDOW_SIZE = 7

        /** Setting id of the maximum number of concurrent streams. */
        internal const val MAX_CONCURRENT_STREAMS = 4

        /** Setting id of the maximum frame size. */
        internal const val MAX_FRAME_SIZE = 5
    }

}
