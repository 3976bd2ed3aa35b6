/*
 * Reads and writes the app's default shared preferences through the application kept by App.
 * App.instance must be set before any call, or the lateinit read throws.
 */
package prefs

import android.content.SharedPreferences
import android.preference.PreferenceManager
import app.util.App

/** The app's default settings. */
object Prefs {
    @Suppress("DEPRECATION")
    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.instance)

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    /**
     * A missing key, or a stored null, reads as an empty string.
     */
    @JvmStatic
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    @JvmStatic
    fun put(key: String, value: Any?) {
        val editor = prefs.edit()
        // Ints and Booleans keep their type; any other value is stored as its toString, and null
        // as a null string.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply writes to disk in the background, but reads in the same process see the new value
        // at once.
        editor.apply()
    }
}
