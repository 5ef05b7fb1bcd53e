/*
 * Wraps SharedPreferences with typed getters and setters; each setter opens its own editor and
 * calls apply(), which updates memory at once and writes to disk in the background.
 */
package yo.lib.mp.model

import android.content.SharedPreferences

/**
 * Key/value store on the app's SharedPreferences.
 */
class Settings(private val prefs: SharedPreferences) {
    /**
     * A missing key reads as an empty string; getStringOrNull returns null instead.
     */
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    fun getStringOrNull(key: String): String? = prefs.getString(key, null)

    fun setString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Reading a key stored with another type throws ClassCastException.
     */
    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun setInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

    fun setLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
