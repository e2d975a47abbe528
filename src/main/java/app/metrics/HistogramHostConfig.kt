package app.metrics

/** Settings of a HistogramReporterHost; it reads none of them yet. */
interface HistogramHostConfig
