package tv.athena.util

import android.os.Build

/**
 * The device's system facts the update check reports.
 */
object DeviceUtils {

    /** The Android release, e.g. "14". */
    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""
}
