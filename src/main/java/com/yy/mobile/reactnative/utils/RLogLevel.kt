package com.yy.mobile.reactnative.utils

/** Whether verbose RN logs (costly payload dumps) are built; the host turns it on in debug builds. */
object RLogLevel {
    @Volatile
    private var enabled = false

    @JvmStatic
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled
}
