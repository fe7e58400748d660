/*
 * Provides a SharedPreferences that stores nothing. Every getter returns a fixed value (false,
 * zero, null or an empty map), whatever key or default is passed. edit() returns an editor whose
 * put, remove and clear calls only return that same editor. getSharedPreferences hands this class
 * out when it has no Context, so callers can still read and write without null checks. Writes are
 * lost, commit reports false, and this class never calls a registered listener.
 */
package tv.athena.live.beauty.utils

import android.content.SharedPreferences

internal class FakeSharedPreferences : SharedPreferences {

    /**
     * Ignores defValue: getBoolean("k", true) returns false, so getBooleanSafe also sees false
     * here.
     */
    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return false
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return 0L
    }

    override fun contains(key: String?): Boolean {
        return false
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return 0
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // Do nothing
    }

    override fun getAll(): MutableMap<String, *> {
        return hashMapOf<String, Any>()
    }

    /**
     * Returns null rather than defValues, so callers must handle a null set.
     */
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return null
    }

    override fun edit(): SharedPreferences.Editor {
        // Each call builds a new editor that holds no state, so a chain such as edit().putInt("a",
        // 1).apply() changes nothing, and a later getInt("a", 5) still gives 0.
        return object : SharedPreferences.Editor {
            override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
                return this
            }

            override fun putStringSet(
                key: String?,
                values: MutableSet<String>?
            ): SharedPreferences.Editor {
                return this
            }

            override fun clear(): SharedPreferences.Editor {
                return this
            }

            override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
                return this
            }

            override fun putFloat(key: String?, value: Float): SharedPreferences.Editor {
                return this
            }

            /**
             * False is the value SharedPreferences uses to report a write that did not reach
             * storage.
             */
            override fun commit(): Boolean {
                return false
            }

            override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
                return this
            }

            override fun remove(key: String?): SharedPreferences.Editor {
                return this
            }

            override fun putString(key: String?, value: String?): SharedPreferences.Editor {
                return this
            }

            override fun apply() {
                // Do nothing
            }
        }
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return 0F
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
        // Do nothing
    }

    override fun getString(key: String?, defValue: String?): String? {
        return null
    }

}
