// Stand-in for Firebase Performance traces, which need Google's keys and servers: a trace times
// itself and writes its name, duration and attributes to the device log when it stops.
package com.google.firebase.perf.metrics

import android.os.SystemClock
import android.util.Log

/**
 * Unlike Firebase, this trace caps no attributes, and stop never checks that start ran.
 */
class Trace private constructor(private val name: String) {
    private val attributes = linkedMapOf<String, String>()
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }

    fun stop() {
        Log.i("Trace", "$name ${SystemClock.elapsedRealtime() - startedAt} ms $attributes")
    }

    companion object {
        @JvmStatic
        fun create(name: String) = Trace(name)
    }
}
