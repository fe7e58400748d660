/*
 * Coordinates log flushing across the processes of one app through broadcasts limited to this
 * package. A process that handles a start request sends back a response broadcast, flushes its
 * logs through ILogService in a coroutine task, then broadcasts an end message. Response and end
 * messages go to FeedbackImpl.currentLogFlushTask only when their task id matches it. Each
 * outgoing broadcast names this process as sender, copies the incoming sender into the origin
 * extra and passes the task id through unchanged.
 */
package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tv.athena.core.axis.Axis
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 同一主包名多进程日志上传，采取广播同步，刷盘
 */
class FeedbackEventBroadcastreceiver : BroadcastReceiver() {
    val TAG = "feedback_FeedbackEventBroadcastreceiver"

    companion object {
        val EXTRA_SEND_PROCESS = "EXTRA_SEND_PROCESS"
        val EXTRA_ORIGIN_PROCESS = "EXTRA_ORIGIN_PROCESS"
        val EXTRA_FLUSH_TASK_ID = "EXTRA_FLUSH_TASK_ID"
        val FEEDBACK_START_FLUSH_LOG_ACTION = "FEEDBACK_START_FLUSH_LOG_ACTION"
        val FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION = "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION"
        val FEEDBACK_END_FLUSH_LOG_ACTION = "FEEDBACK_END_FLUSH_LOG_ACTION"
    }

    override fun onReceive(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceive action ${intent.action}")
        KLog.d(
            TAG,
            "getMyProcessName ${ProcessorUtils.getProcessName()} EXTRA_SEND_PROCESS ${intent.getStringExtra(
                EXTRA_SEND_PROCESS
            )}"
        )
        // An intent is handled only if it has an origin, the origin is not this process, and both
        // names match before the first colon. For example, origin "app:remote" in process "app"
        // passes, while origin "app" in "app" or in "other" does not.
        if (intent.getStringExtra(EXTRA_ORIGIN_PROCESS) != null && ProcessorUtils.getProcessName() != intent.getStringExtra(
                EXTRA_ORIGIN_PROCESS
            ) && intent.getStringExtra(
                EXTRA_ORIGIN_PROCESS
            )!!.split(":").get(0) == ProcessorUtils.getProcessName()!!.split(":").get(0)
        ) {
            if (intent.action == FEEDBACK_START_FLUSH_LOG_ACTION) { //接收到开始刷盘消息
                onReceiveStartFlush(context, intent)
                return
            }
            if (intent.action == FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION) { //接收到开始刷盘消息回应
                onReceiveResponseStartFlush(context, intent)
                return
            }
            if (intent.action == FEEDBACK_END_FLUSH_LOG_ACTION) {
                onReceiveEndFlush(context, intent) //接收到结束盘消息
                return
            }
        }
    }

    //其他进程结束刷盘
    private fun onReceiveEndFlush(context: Context, receiveIntent: Intent) {
        KLog.d(TAG, "onReceiveEndFlush")
        // A missing task id reads as 0. If no task is current or its id differs, for instance
        // because a newer task replaced it, the message is dropped.
        FeedbackImpl.currentLogFlushTask?.takeIf { it.id == receiveIntent.getIntExtra(
            EXTRA_FLUSH_TASK_ID,
            0
        ) }?.onProcessEndFlush(receiveIntent.getStringExtra(EXTRA_SEND_PROCESS))
    }

    //其他进程响应刷盘
    private fun onReceiveResponseStartFlush(context: Context, receiveIntent: Intent) {
        KLog.d(TAG, "onReceiveResponseStartFlush")
        FeedbackImpl.currentLogFlushTask?.takeIf { it.id == receiveIntent.getIntExtra(
            EXTRA_FLUSH_TASK_ID,
            0
        ) }
            ?.run {
                // A response without a sender name is ignored.
                var sendProcess = receiveIntent.getStringExtra(EXTRA_SEND_PROCESS)
                if (sendProcess != null) {
                    onProcessStartFlush(sendProcess)
                }
            }
    }

    //其他进程请求刷盘：先回应，本进程刷盘完成后发送结束刷盘消息
    private fun onReceiveStartFlush(context: Context, receiveIntent: Intent) {
        // The response is sent before the flush starts, so it does not wait for the flush.
        sendResponseStartFlush(context, receiveIntent)
        CoroutinesTask { Axis.getService(ILogService::class.java)?.flushBlocking(1000) }
            .withResponseContext(CoroutinesTask.defaultContext)
            .withErrorContext(CoroutinesTask.defaultContext)
            .withOnError { sendEndFlush(context, receiveIntent) }
            .withOnResponse { sendEndFlush(context, receiveIntent) }
            .run()
    }

    //完成本进程日志刷盘，通知其他进程本进程已经完成刷盘
    private fun sendEndFlush(context: Context, receiveIntent: Intent) {
        KLog.d(TAG, "sendEndFlush")
        val intent = Intent(FEEDBACK_END_FLUSH_LOG_ACTION)
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(context.packageName)
        intent.putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getProcessName())
        // The incoming sender becomes the origin, and the task id is passed back unchanged,
        // defaulting to 0 if absent.
        intent.putExtra(EXTRA_ORIGIN_PROCESS, receiveIntent.getStringExtra(EXTRA_SEND_PROCESS))
        intent.putExtra(EXTRA_FLUSH_TASK_ID, receiveIntent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0))
        context.sendBroadcast(intent)
    }

    //发送刷盘回应
    private fun sendResponseStartFlush(context: Context, receiveIntent: Intent) {
        KLog.d(TAG, "sendResponseStartFlush")
        val intent = Intent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)
        intent.setPackage(context.packageName)
        intent.putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getProcessName())
        intent.putExtra(EXTRA_ORIGIN_PROCESS, receiveIntent.getStringExtra(EXTRA_SEND_PROCESS))
        intent.putExtra(EXTRA_FLUSH_TASK_ID, receiveIntent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0))
        context.sendBroadcast(intent)
    }
}
