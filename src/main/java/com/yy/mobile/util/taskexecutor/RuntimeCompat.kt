package com.yy.mobile.util.taskexecutor

/**
 * The number of processors that sizes the task executor's pools.
 */
object RuntimeCompat {
    @JvmStatic
    fun availableProcessors(): Int = Runtime.getRuntime().availableProcessors()

    @JvmStatic
    fun getCpuCount(): Int = availableProcessors()
}
