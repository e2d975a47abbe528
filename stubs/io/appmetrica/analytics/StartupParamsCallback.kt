// Stand-in for AppMetrica's start-up parameters callback (see AppMetrica.kt).
package io.appmetrica.analytics

interface StartupParamsCallback {
    class Result(val deviceIdHash: String?)

    class Reason(val value: String)

    fun onReceive(result: Result?)

    fun onRequestError(reason: Reason, result: Result?)
}
