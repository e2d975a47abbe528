/*
 * I/O failure for a reset stream, which carries the reset's error code.
 */
package http2

import java.io.IOException

class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException(
    "stream was reset: $errorCode"
)
