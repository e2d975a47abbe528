package http2

/** One header field of a stream; StreamListener receives them in lists. */
class Header
