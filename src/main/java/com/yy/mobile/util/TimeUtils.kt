package com.yy.mobile.util

/**
 * Time values for names and records.
 */
object TimeUtils {

    /** Milliseconds since the epoch, as names made from the time use it. */
    @JvmStatic
    fun currentTimestamp(): Long = System.currentTimeMillis()
}
