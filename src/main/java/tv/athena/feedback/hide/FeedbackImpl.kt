/*
 * Keeps one current log flush task and registers the cross-process broadcast receiver once. Other
 * processes' broadcasts reach this process only after init has run. sendNewLogUploadFeedback
 * replaces the current task with a new LogFlushTask and starts it, and the receiver finds that
 * task through currentLogFlushTask.
 */
package tv.athena.feedback.hide

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.feedback.hide.logflush.LogFlushTask
import tv.athena.klog.api.KLog

object FeedbackImpl {
    val TAG = "feedback_FeedbackImpl"
    /**
     * Only this task gets forwarded response and end broadcasts, so a replaced task stops
     * receiving them.
     */
    internal var currentLogFlushTask: LogFlushTask? = null
    var supportMultiProcessLog = false

    fun init(application: Application) {
        // supportMultiProcessLog also serves as the guard, so repeated init calls register no
        // further receivers.
        if (!FeedbackImpl.supportMultiProcessLog) {//只注册一次
            FeedbackImpl.supportMultiProcessLog = true
            registerReceiver(application)
        }
    }

    private fun registerReceiver(application: Application) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(FeedbackEventBroadcastreceiver.FEEDBACK_START_FLUSH_LOG_ACTION)
        intentFilter.addAction(FeedbackEventBroadcastreceiver.FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)
        intentFilter.addAction(FeedbackEventBroadcastreceiver.FEEDBACK_END_FLUSH_LOG_ACTION)
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(
                FeedbackEventBroadcastreceiver(),
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            application.registerReceiver(FeedbackEventBroadcastreceiver(), intentFilter)
        }
    }

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {
        val task = currentLogFlushTask
        if (task != null) {
            KLog.d(task.TAG, "currentLogFlushTask id ${currentLogFlushTask?.id} is abandoned")
        }
        currentLogFlushTask = LogFlushTask(feedbackData)
        currentLogFlushTask?.excute()
    }
}
