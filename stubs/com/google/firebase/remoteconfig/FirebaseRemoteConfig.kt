// Stand-in for Firebase Remote Config, which needs Google's keys and servers: there is no server
// to fetch from, so the in-app defaults are the values.
package com.google.firebase.remoteconfig

/**
 * Unlike Firebase, getLong gives 0 for a String default, and no call returns a Task.
 */
class FirebaseRemoteConfig private constructor() {
    private val values = mutableMapOf<String, Any>()

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        values.putAll(defaults)
    }

    /** Returns whether fetched values were activated: never, without a server. */
    fun fetchAndActivate() = false

    fun getLong(key: String) = (values[key] as? Number)?.toLong() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
