package app.histogram

/** Receives the histograms that a HistogramReporter records. */
interface HistogramReporterDelegate
