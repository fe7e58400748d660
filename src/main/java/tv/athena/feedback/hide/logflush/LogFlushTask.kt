/*
 * Flushes the logs before a feedback upload and then hands the FeedbackData to LogUploadTask.
 * excute flushes this process's log on a coroutine. When multi-process logging is on, it also
 * broadcasts a start-flush request tagged with id and arms a 3000 ms force timer. Other processes
 * are tracked in processNameList through onProcessStartFlush and onProcessEndFlush. Once the list
 * empties, both timers are cancelled and an upload attempt is posted 500 ms later. startUpload
 * proceeds only while FeedbackImpl.currentLogFlushTask is this task, and then clears it.
 */
package tv.athena.feedback.hide.logflush

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_FLUSH_TASK_ID
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_ORIGIN_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_SEND_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.FEEDBACK_START_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask
import java.util.LinkedList

/**
 * 因为涉及到Log的多进程刷新场景，这里将反馈中Log打包分解成两部分，分别为[LogFlushTask]和
[LogUploadTask]，分别表达刷新日志、上传日志
 */
internal class LogFlushTask(internal var feedbackData: FeedbackData) {
    val TAG = "feedback_LogFlushTask"

    /**
     * Identity hash sent in the broadcast as EXTRA_FLUSH_TASK_ID and compared in startUpload with
     * the id of FeedbackImpl.currentLogFlushTask.
     */
    val id = this.hashCode()
    /**
     * 当前正在刷新log的进程，当该list的size为零且未开启强制上传时才会触发[startUpload]
     */
    val processNameList = LinkedList<String>()
    /**
     * Every timer Runnable is posted here, so each one runs on the main thread. removeCallbacks in
     * tryStartUpload can cancel them only because the same Handler and Runnable instances are
     * reused.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val myProcessName = ProcessorUtils.getProcessName()

    /**
     * 开始上传的延迟时间
     */
    val DELAY_TIME = 500L
    /**
     * 触发强制上传的延迟时间
     */
    val DELAY_FORCE_TIME = 3000L

    /**
     * 尝试开始上传的Runnable
     */
    val tryStartUploadRunnable = Runnable {
        // The count is checked again because a process may start flushing during the 500 ms wait;
        // then the force timer, cancelled when the count reached zero, is set again for it.
        // The upload is skipped once the force path has run.
        if (processNameList.size == 0 && !hasForceUpload) {
            startUpload()
        } else if (!hasForceUpload) {
            mainHandler.postDelayed(forceStartUploadRunnable, DELAY_FORCE_TIME)
        }
    }

    /**
     * 标记是否已经强制上传
     */
    var hasForceUpload = false

    /**
     * 强制开始上传的Runnable
     */
    val forceStartUploadRunnable = Runnable {
        KLog.info(TAG, "forceStartUploadRunnable")
        // Set before startUpload, so a tryStartUploadRunnable that is still queued finds the flag
        // and does nothing.
        hasForceUpload = true
        startUpload()
    }

    /**
     * Both the sending and the origin extras carry this process's name, and the request is tagged
     * with this task's id.
     */
    private fun sendStartFlushAction(context: Context) {
        val startFlushLogIntent = Intent(FEEDBACK_START_FLUSH_LOG_ACTION)
        startFlushLogIntent.putExtra(EXTRA_SEND_PROCESS, myProcessName)
        startFlushLogIntent.putExtra(EXTRA_ORIGIN_PROCESS, myProcessName)
        startFlushLogIntent.putExtra(EXTRA_FLUSH_TASK_ID, id)
        context.sendBroadcast(startFlushLogIntent)
    }

    /**
     * 开始打包上传逻辑
     */
    private fun startUpload() {
        // Inside the inner run, a bare id means the id of currentLogFlushTask, hence the
        // this@LogFlushTask qualifier. A task that is not current, or a null current task, uploads
        // nothing. Clearing currentLogFlushTask turns later calls into no-ops.
        FeedbackImpl.run {
            currentLogFlushTask?.run {
                KLog.debug(TAG, "准备执行打包上传逻辑 this.id: ${this@LogFlushTask.id} it.id: $id")
                if (this@LogFlushTask.id == id) {
                    KLog.debug(TAG, "开始执行打包上传逻辑")
                    LogUploadTask(this@LogFlushTask.feedbackData).excute()
                    currentLogFlushTask = null
                }
            }
        }
    }

    fun excute() {
        if (FeedbackImpl.supportMultiProcessLog) {
            // Armed before the broadcast and the local flush. Unless tryStartUpload cancels it
            // first, the upload starts after 3000 ms even if a process never reports that its
            // flush ended.
            mainHandler.postDelayed(forceStartUploadRunnable, DELAY_FORCE_TIME)
            sendStartFlushAction(RuntimeInfo.getAppContext())
        }
        CoroutinesTask({
            KLog.info(TAG, "反馈前的最后一条日志")
            val serviceSpi = Axis.getService(ILogService::class.java)
            // Waits on the log service's blocking flush with a limit of 1000. If no ILogService is
            // registered, the safe call skips this step.
            serviceSpi?.flushBlocking(1000)
            KLog.info(TAG, "flushBlocking 完成")
        })
                .withResponseContext(CoroutinesTask.defaultContext)
                .withOnResponse {
                    KLog.info(TAG, "supportMultiProcessLog ${FeedbackImpl.supportMultiProcessLog}")
                    if (FeedbackImpl.supportMultiProcessLog) {
                        /**
                         * 多进程Log刷新逻辑
                         *
                         * **反馈进程**
                         *      1. 本地log刷新
                         *      2. 通过广播协同其他进程刷新log(发送广播时，标记一个ID)[sendStartFlushAction]
                         *      3. 创建一个Runnable，3s延时，用来触发强制上传[forceStartUploadRunnable]
                         *      4. 本进程刷新完成后从[processNameList]中移除，当size == 0时才执行上传逻辑[tryStartUpload]
                         */
                        onProcessEndFlush(myProcessName)
                    } else {
                        // Single-process mode has no peers to wait for, so the upload starts as
                        // soon as the local flush returns.
                        startUpload()
                    }
                }
                .run()
    }

    /**
     * 尝试开始上传
     */
    private fun tryStartUpload() {
        // Acts only at size zero. With one peer still listed, the end of the local flush changes
        // nothing and the force timer keeps running. When that peer ends, both timers are cleared
        // and the attempt is re-posted 500 ms out. Repeated ends therefore restart the wait rather
        // than stacking attempts.
        if (processNameList.size == 0) {
            mainHandler.removeCallbacks(tryStartUploadRunnable)
            mainHandler.removeCallbacks(forceStartUploadRunnable)
            mainHandler.postDelayed(tryStartUploadRunnable, DELAY_TIME)
        }
    }

    fun onProcessEndFlush(processName: String?) {
        // LinkedList.remove drops only the first matching entry, so a name added twice must be
        // removed twice. A name that is absent, or null, is ignored.
        processNameList.remove(processName)
        tryStartUpload()
    }

    fun onProcessStartFlush(processName: String) {
        // Duplicates are kept, and adding a name does not touch any pending timer.
        processNameList.add(processName)
    }

}
