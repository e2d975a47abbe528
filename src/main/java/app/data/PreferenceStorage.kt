/*
 * Typed wrapper over SharedPreferences in which each getter falls back to a default the caller
 * gives and each write commits with apply().
 */
package app.data

import android.content.SharedPreferences

class PreferenceStorage(
    private val sharedPreferences: SharedPreferences
) {
    fun getString(key: String, default: String): String {
        // The platform getter is nullable, so the elvis keeps this return type non-null.
        return sharedPreferences.getString(key, default) ?: default
    }

    fun putString(key: String, value: String) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, default)
    }

    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, default: Int): Int {
        return sharedPreferences.getInt(key, default)
    }

    fun putInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun removeValue(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }
}
