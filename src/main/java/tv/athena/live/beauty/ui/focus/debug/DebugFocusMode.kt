/*
 * Stores the debug focus settings in the default SharedPreferences. Each property reads its
 * preference on every get, with no caching. Each write uses apply(), so a later get sees the new
 * value while the disk write finishes in the background. When nothing is stored, the defaults are
 * MODE_TWO, an interval delay of 100, resume locked on, a start delay of 500, and debug off.
 */
package tv.athena.live.beauty.ui.focus.debug

import tv.athena.live.beauty.utils.getDefaultSharedPreferences

object DebugFocusMode {
    const val MODE_ONE = 1
    const val MODE_TWO = 2
    const val KEY_MODE = "DebugFocusMode_KEY"
    const val KEY_START_DELAY = "DebugFocusModeLayout_START_DELAY_KEY"
    const val KEY_INTERVAL_DELAY = "DebugFocusModeLayout_INTERVAL_DELAY_KEY"
    const val KEY_RESUME_LOCKED = "DebugFocusModeLayout_RESUME_LOCKED_KEY"
    const val KEY_USE_DEBUG = "DebugFocusModeLayout_USE_DEBUG_KEY"

    /**
     * Any Int can be stored here. The dialog only knows how to display MODE_ONE and MODE_TWO.
     */
    var mode: Int
        get() = getDefaultSharedPreferences()
            .getInt(KEY_MODE, MODE_TWO)
        set(value) {
            getDefaultSharedPreferences().edit().putInt(KEY_MODE, value).apply()
        }

    var intervalDelay: Int
        get() = getDefaultSharedPreferences()
            .getInt(KEY_INTERVAL_DELAY, 100)
        set(value) {
            getDefaultSharedPreferences().edit().putInt(KEY_INTERVAL_DELAY, value).apply()
        }

    var isResumeLocked: Boolean
        get() = getDefaultSharedPreferences()
            .getBoolean(KEY_RESUME_LOCKED, true)
        set(value) {
            getDefaultSharedPreferences().edit().putBoolean(KEY_RESUME_LOCKED, value).apply()
        }

    var startDelay: Int
        get() = getDefaultSharedPreferences()
            .getInt(KEY_START_DELAY, 500)
        set(value) {
            getDefaultSharedPreferences().edit().putInt(KEY_START_DELAY, value).apply()
        }

    var isUseDebug: Boolean
        get() = getDefaultSharedPreferences()
            .getBoolean(KEY_USE_DEBUG, false)
        set(value) {
            getDefaultSharedPreferences().edit().putBoolean(KEY_USE_DEBUG, value).apply()
        }
}
