// Stand-in for Firebase Performance, which needs Google's keys and servers: startTrace starts a
// trace that writes its name and duration to the device log when it stops.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

object FirebasePerformance {
    @JvmStatic
    fun startTrace(traceName: String): Trace = Trace.create(traceName).apply { start() }
}
