/*
 * Holds one download job: where the file comes from, where it is saved, how far it has got, and a
 * state machine that subclasses drive from run. Every transition goes through updateState under
 * the instance lock. Reaching STATE_DONE calls onDownTaskComplete and STATE_ERROR calls
 * onDownTaskError; cancellation has no hook there. pause records the previous state so resume can
 * restore it, and the match overloads compare URL, directory and file name to find duplicate jobs.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import android.os.SystemClock
import java.io.File

abstract class AbsDownloadTask(
    val url: String,
    val savePath: String,
    val saveFileName: String
) {

    /**
     * Defaults to the milliseconds since boot at construction time; callers can assign their own
     * id.
     */
    var taskId: Long = SystemClock.elapsedRealtime()
    var extras: String = ""         // 透传数据

    /**
     * Volatile so that reads outside the synchronized methods, such as toString, see the latest
     * write.
     */
    @Volatile
    var state: Int = STATE_INIT
    var priority = 100              // 优先级
    var progress: Long = 0L         // 下载任务的进度

    private var preState = STATE_INIT
    var callback: DownloadEngine.DownloadCallback? = null

    // for unzip
    var needUnZip = false      // 是否需要解压，如果为true，请指定unzipPath
    var unzipPath: String? = null

    /**
     * Built again on each access from the directory and file name; nothing is cached.
     */
    val file: File get() = File(savePath, saveFileName)
    val fileSize: Long
        get() {
            val f = file
            // A missing file counts as 0 bytes, so this can be read before the download starts.
            return if (!f.exists()) 0 else f.length()
        }

    @Synchronized
    fun isTaskIdle(): Boolean {
        return state == STATE_INIT
    }

    abstract suspend fun run()
    abstract fun onDownTaskComplete()
    abstract fun onDownTaskError()
    abstract fun onDownTaskCancel()

    private fun rememberPreState() {
        preState = state
    }

    fun match(srcURL: String): Boolean {
        return this.url == srcURL
    }

    fun match(srcURL: String, savePath: String): Boolean {
        return this.url == srcURL && savePath == this.savePath
    }

    fun match(srcURL: String, savePath: String, fileName: String): Boolean {
        return this.url == srcURL
                && saveFileName == fileName
                && this.savePath == savePath
    }

    /**
     * Checks equals first, then falls back to comparing URL, file name and directory.
     */
    fun match(other: AbsDownloadTask): Boolean {
        if (this == other) {
            return true
        }
        return this.url == other.url
                && this.saveFileName == other.saveFileName
                && this.savePath == other.savePath
    }

    @Synchronized
    fun done() {
        updateState(STATE_DONE)
    }

    @Synchronized
    fun error() {
        updateState(STATE_ERROR)
    }

    @Synchronized
    fun isPause(): Boolean {
        return state == STATE_PAUSE
    }

    /**
     * Example: start, then pause, then resume gives STATE_START back; a resume without an earlier
     * pause goes back to STATE_INIT.
     */
    @Synchronized
    fun pause() {
        rememberPreState()
        updateState(STATE_PAUSE)
    }

    @Synchronized
    fun pending() {
        updateState(STATE_PENDING)
    }

    // 恢复到暂停之前的状态
    @Synchronized
    fun resume() {
        updateState(preState)
    }

    @Synchronized
    fun start() {
        updateState(STATE_START)
    }

    override fun toString(): String {
        return "DownloadTask{" +
                "state: " + state +
                ", url: " + this.url +
                ", savePath: " + this.savePath +
                ", saveFileName: " + this.saveFileName +
                "}"
    }

    fun updateProgress(progress: Long) {
        this.progress = progress
    }

    /**
     * The callbacks run while this lock is held and fire on every set to DONE or ERROR, including
     * repeated ones.
     */
    @Synchronized
    fun updateState(state: Int) {
        this.state = state
        if (this.state == STATE_DONE) {
            onDownTaskComplete()
        } else if (this.state == STATE_ERROR) {
            onDownTaskError()
        }
    }

    /**
     * Unlike pause, this keeps preState as it was, so a later resume returns to whatever the last
     * pause recorded.
     */
    @Synchronized
    fun updateToPause() {
        updateState(STATE_PAUSE)
    }

    companion object {

        /**
         * The two failure or not-yet-started states are negative; the active states run from 0 to
         * 3.
         */
        const val STATE_INIT = -100
        const val STATE_START = 0
        const val STATE_PAUSE = 1
        const val STATE_PENDING = 2
        const val STATE_DONE = 3
        const val STATE_ERROR = -1
    }
}
