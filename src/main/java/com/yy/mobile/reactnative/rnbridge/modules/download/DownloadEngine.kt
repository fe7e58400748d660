/*
 * Defines how download tasks are run: submit, cancel one by id or all, query counts and idleness,
 * shut down, plus a callback for each of the three outcomes.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

interface DownloadEngine {

    fun isActive(): Boolean

    fun submit(task: AbsDownloadTask): Boolean

    /**
     * 内部实际活跃的真正下载任务数量，不包括队列中排队的任务
     * */
    fun getActiveCount(): Int

    fun cancelTask(uri: Long)

    fun cancelAll()

    fun isIdle(): Boolean

    fun shutdown()

    interface DownloadCallback {

        fun onSuccess(task: AbsDownloadTask)

        fun onFailure(task: AbsDownloadTask)

        fun onCancel(task: AbsDownloadTask)
    }
}
