package app.histogram

/** Wraps the [delegate] that histograms are reported to. */
class HistogramReporter(private val delegate: HistogramReporterDelegate)
