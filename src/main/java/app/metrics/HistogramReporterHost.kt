/*
 * Builds a histogram reporter around the given delegate and holds an observer set that can be read
 * while it is being changed.
 */
package app.metrics

import app.histogram.HistogramReporter
import app.histogram.HistogramReporterDelegate
import java.util.concurrent.CopyOnWriteArraySet

internal open class HistogramReporterHost(
    histogramReporterDelegate: HistogramReporterDelegate,
    config: HistogramHostConfig
) {

    private val reporter = HistogramReporter(histogramReporterDelegate)
    /**
     * Each write copies the backing array, so iteration sees a snapshot and adding the same
     * observer twice keeps one entry.
     */
    private val observers = CopyOnWriteArraySet<Any>()

}
