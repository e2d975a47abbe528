/*
 * Each entry's ordinal equals its HTTP/2 wire code, from NO_ERROR as 0 to HTTP_1_1_REQUIRED as 13,
 * so CANCEL is 8; reordering the entries breaks that match.
 */
package http2

/** The HTTP/2 error codes a peer sends when it resets a stream, in the order of their wire codes. */
enum class ErrorCode {
    NO_ERROR,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    FLOW_CONTROL_ERROR,
    SETTINGS_TIMEOUT,
    STREAM_CLOSED,
    FRAME_SIZE_ERROR,
    REFUSED_STREAM,
    CANCEL,
    COMPRESSION_ERROR,
    CONNECT_ERROR,
    ENHANCE_YOUR_CALM,
    INADEQUATE_SECURITY,
    HTTP_1_1_REQUIRED,
}
