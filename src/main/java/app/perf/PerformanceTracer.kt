/*
 * Returns Firebase Performance traces that are already running, under the caller's name.
 */
package app.perf

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * Custom performance traces: each one is started here and stopped by the caller.
 */
object PerformanceTracer {
    fun startTrace(name: String): Trace = FirebasePerformance.startTrace(name)
}
