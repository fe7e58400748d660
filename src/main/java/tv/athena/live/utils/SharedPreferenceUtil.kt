/*
 * Reads and writes single Boolean, Int and Long values in one private SharedPreferences store,
 * named by PREFS_NAME. The store is looked up again from the given Context on every call, so no
 * handle is cached here. Each write opens an editor, puts one value and calls commit(), which
 * writes to disk on the calling thread before returning.
 */
package tv.athena.live.utils

import android.content.Context

class SharedPreferenceUtil {
    companion object {
        /**
         * Every read and write uses this one store name, so changing it makes all previously saved
         * values unreachable.
         */
        private const val PREFS_NAME = "athlive"

        /**
         * Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
         * if the key was stored with a different type.
         */
        fun readBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
        }

        fun readInt(context: Context, key: String, defaultValue: Int): Int {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue)
        }

        fun readLong(context: Context, key: String, defaultValue: Long): Long {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue)
        }

        fun writeInt(context: Context, key: String, value: Int) {
            val edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            edit.putInt(key, value)
            edit.commit()
        }

        fun writeLong(context: Context, key: String, value: Long) {
            val edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            edit.putLong(key, value)
            edit.commit()
        }

        fun writeBoolean(context: Context, key: String, value: Boolean) {
            val edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            edit.putBoolean(key, value)
            edit.commit()
        }
    }
}
