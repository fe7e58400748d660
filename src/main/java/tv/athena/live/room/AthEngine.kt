/*
 * Engine base that turns repeated start and stop calls into one onStart or onStop per state
 * change, tracked by a single started flag.
 */
package tv.athena.live.room

import tv.athena.live.room.api.IEngine

/**
 * 频道业务流程公共逻辑类，为业务流程提供通用的实现及方法封装
 */
abstract class AthEngine : IEngine{

    private var started = false

    fun start() {
        if (!started) {
            started = true
            onStart()
        }
    }

    /**
     * 停止引擎。
     */
    fun stop() {
        if (started) {
            started = false
            onStop()
        }
    }

    /**
     *  当引擎启动时
     */
    abstract fun onStart()

    /**
     * 当引擎停止时
     */
    abstract fun onStop()
}
