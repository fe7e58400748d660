@file:JvmName("DefaultSharedPreferences")

package tv.athena.live.beauty.utils

import android.content.SharedPreferences

/**
 * The beauty SDK's default preferences, for the callers that read them as a property.
 */
val defaultSharedPreferences: SharedPreferences
    get() = getDefaultSharedPreferences()
