/*
 * Typed access to one preference file; string writes from set go through the open putString, so a
 * subclass that overrides it also changes set.
 */
package tv.athena.util.pref

import android.content.SharedPreferences

/**
 * Typed reads and writes over one SharedPreferences file; writes are applied, not committed.
 */
open class YSharedPref(protected val pref: SharedPreferences) {

    open fun putString(key: String, value: String) {
        pref.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String?): String? = pref.getString(key, defaultValue)

    fun get(key: String): String? = pref.getString(key, null)

    fun get(key: String, defaultValue: Long): Long = pref.getLong(key, defaultValue)

    fun set(key: String, value: String) = putString(key, value)

    /**
     * Unlike the string setter, this writes straight through the editor rather than through an
     * overridable method.
     */
    fun set(key: String, value: Long) {
        pref.edit().putLong(key, value).apply()
    }
}
