/*
 * Tracks when the window was last started and reports whether a call lands within duration
 * milliseconds of it. acquire checks and may move the window start depending on mode, markTime
 * always moves it, and isWithinTimeslot only reads it.
 */
package com.yy.mobile.util

import com.yy.mobile.util.log.MLog

/**
 * 复用对象，判断能否获取资源
 * @param duration The duration, in milliseconds, to throttle time. e.g. ppt 400 ms
 * @param throttle true - 限流, false - 防抖
 */
class ObjectTimeslotTool @JvmOverloads constructor(private val duration: Long = Companion.DEFAULT_DURATION,
                                                   private val throttle: Boolean = true,
                                                   private val printLog: Boolean = true) {

    companion object {
        private const val TAG = "ObjectTimeslotTool"
        private const val DEFAULT_DURATION = 400L
    }

    /**
     * The negative start makes the first lapse larger than any realistic duration, so the first
     * check reports outside.
     */
    private var lastTime = -31L

    fun isWithinTimeslot(): Boolean {
        val currentTimeMills = System.currentTimeMillis()
        val timeLapse = (currentTimeMills - lastTime)
        if (printLog) {
            MLog.isDebugMode()
        }
        return timeLapse >= 0 && timeLapse < duration
    }

    fun acquire(): Boolean {
        val currentTimeMills = System.currentTimeMillis()
        val timeLapse = (currentTimeMills - lastTime)
        if (printLog) {
            MLog.isDebugMode()
        }
        val isWithinTimeSlot = timeLapse >= 0 && timeLapse < duration
        // With duration 400, acquire at 1000 then 1200: throttle keeps the start at 1000, so 1450
        // is outside; debounce moves it to 1200, so 1450 is still inside.
        if (isWithinTimeSlot && throttle) {
            return isWithinTimeSlot
        }
        lastTime = currentTimeMills
        return isWithinTimeSlot
    }

    fun markTime() {
        lastTime = System.currentTimeMillis()
    }
}
