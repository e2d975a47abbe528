package app.histogram

/** Records histograms through its [delegate]. */
class HistogramReporter(private val delegate: HistogramReporterDelegate)
