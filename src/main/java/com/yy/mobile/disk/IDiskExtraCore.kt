/*
 * Flavor-specific contract for an extra disk cleanup component. Callers can query whether it is
 * enabled or running and read its timeout. They can also attach and init it with a Context, set
 * size, count, interval, config and timeout values, start a cleanup, and stop or release it.
 */
package com.yy.mobile.disk

import android.content.Context
import com.yy.android.sniper.annotation.flavordiff.FlavorDiffApi

@FlavorDiffApi
interface IDiskExtraCore {

    /**
     * 是否可用
     */
    fun isEnabled(): Boolean

    /**
     * 是否正在使用
     */
    fun isRunning(): Boolean

    /**
     * 超时时间
     */
    fun getOutTime():Long

    fun attach(context: Context)

    /**
     * 初始化
     */
    fun init(context: Context)

    /**
     * 设置 - 大小限制
     */
    fun setSizeLimit(size: Long)

    /**
     * 设置 - 数量限制
     */
    fun setCacheLimit(size: Long)

    /**
     * 清除任务
     */
    fun clearCache()

    /**
     * 设置 - 扫描时间间隔
     */
    fun setTimerDuration(duration: Long)

    /**
     * 设置 - 配置
     */
    fun setConfig (config :String?)

    /**
     * 设置 - 超时时间
     */
    fun setOutTime (outtime :Long)

    fun stop()

    fun release()
}
