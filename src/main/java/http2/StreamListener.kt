/*
 * Callbacks for HTTP/2 stream events: request headers, response headers, data and resets, each
 * tagged with its stream id. NONE is a shared listener that accepts every stream and throws away
 * all data.
 */
package http2

import okio.BufferedSource

interface StreamListener {
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean
    fun onResponseHeaders(
        streamId: Int, responseHeaders: List<Header>, inFinished: Boolean
    ): Boolean

    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean

    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        @JvmField
        val NONE: StreamListener = NoopStreamListener()
    }

    /** Accepts every stream and discards any data it receives. */
    private class NoopStreamListener : StreamListener {
        override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
            return true
        }

        override fun onResponseHeaders(
            streamId: Int, responseHeaders: List<Header>, inFinished: Boolean
        ): Boolean {
            return true
        }

        override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, inFinished: Boolean): Boolean {
            // Skipping exactly byteCount bytes consumes this frame's payload, so none of it stays
            // in the source.
            source.skip(byteCount.toLong())
            return true
        }

        override fun onReset(streamId: Int, errorCode: ErrorCode) {
        }
    }
}
