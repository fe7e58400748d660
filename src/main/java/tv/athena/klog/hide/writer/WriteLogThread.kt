/*
 * Drains the queue that FileWriter fills, one message at a time on a dedicated thread, turning
 * each message into a FileLog call. run loops forever: it empties the queue, then, under
 * FileWriter.lock, waits on the shared condition if the queue is still empty, relying on
 * postMessage to signal after each offer. handleMessage first builds the text of log messages and
 * lets MsgWriterProxy.messageWriter veto them, then dispatches on the type code and recycles the
 * message.
 */
package tv.athena.klog.hide.writer

import android.os.Process
import android.util.Log
import tv.athena.klog.api.IMsgWriter
import tv.athena.klog.api.MsgWriterProxy
import tv.athena.klog.hide.util.BundleMessage
import tv.athena.util.extension.format
import java.util.Queue

/**
 * 写日志线程
 */
internal class WriteLogThread(mQueue: Queue<BundleMessage>) : Thread() {

    internal val tag = "WriteLogThread"

    private val messageQueue: Queue<BundleMessage> = mQueue

    fun handleMessage(msg: BundleMessage?) {
        /**
         * 需要外界处理msg的日志写入的接口
         */
        var messageOut = ""
        val messageWriter: IMsgWriter?
        try {
            // Only the three log types are formatted and offered to the interceptor; configuration
            // messages skip straight to dispatch.
            if (msg?.type == FileWriter.TYPE_LOG
                || msg?.type == FileWriter.TYPE_MAJOR_LOG
                || msg?.type == FileWriter.TYPE_ANR_LOG
            ) {
                // An empty format selects the plain msg; otherwise the format is expanded with
                // args here on the writer thread.
                messageOut = if (msg!!.format == "") {
                    msg.msg
                } else {
                    msg.format.format(*msg.args)
                }
                messageWriter = MsgWriterProxy.messageWriter
                // Only an explicit false drops the message; returning here also skips recycle. A
                // null writer or a true result lets the message through.
                if (messageWriter?.shouldMsgWrite(msg.level, msg.tag, messageOut) == false) {
                    return
                }
            }
        } catch (e: Exception) {
            // If formatting or the interceptor throws, the message is still written, with
            // messageOut keeping whatever value it held.
            Log.i(tag, "intercept error :" + e.message)
        }

        try {
            when (msg?.type) {
                FileWriter.TYPE_OPEN -> {
                    // Major and ANR modes for the native open are inferred from substrings of
                    // namePrefix, not from the flags given to FileWriter.init.
                    val isMajorLoggingEnabled = msg!!.namePrefix.contains("major")
                    val isAnrLoggingEnabled = msg.namePrefix.contains("anr")
                    FileLog.open(
                        msg.logDir,
                        msg.mmapDir,
                        msg.namePrefix,
                        msg.level,
                        0,
                        msg.publicKey,
                        isMajorLoggingEnabled,
                        isAnrLoggingEnabled,
                        msg.pid
                    )
                }

                FileWriter.TYPE_FLUSH -> {
                    FileLog.flush(true)
                    // The callback runs only after FileLog.flush returns normally, on this thread,
                    // and always receives true.
                    msg!!.flushCallback?.callback(true)
                }

                FileWriter.TYPE_CLOSE -> {
                    FileLog.close()
                }

                FileWriter.TYPE_LOG -> {
                    FileLog.logWrite(
                        msg!!.level,
                        msg.tag,
                        msg.fileName,
                        msg.funcName,
                        msg.line,
                        msg.pid,
                        msg.tid,
                        msg.mainTid,
                        messageOut,
                        false,
                        false
                    )
                }

                FileWriter.TYPE_MAJOR_LOG -> {
                    FileLog.logWrite(
                        msg!!.level,
                        msg.tag,
                        msg.fileName,
                        msg.funcName,
                        msg.line,
                        msg.pid,
                        msg.tid,
                        msg.mainTid,
                        messageOut,
                        true,
                        false
                    )
                }

                FileWriter.TYPE_ANR_LOG -> {
                    FileLog.logWrite(
                        msg!!.level,
                        msg.tag,
                        msg.fileName,
                        msg.funcName,
                        msg.line,
                        msg.pid,
                        msg.tid,
                        msg.mainTid,
                        messageOut,
                        false,
                        true
                    )
                }

                FileWriter.TYPE_LEVEL -> {
                    FileLog.level(msg!!.level)
                }

                FileWriter.TYPE_FILE_MAX_SIZE -> {
                    FileLog.fileMaxSize(msg!!.fileMaxSize)
                }

                FileWriter.TYPE_CONSOLE_LOG -> {
                    FileLog.useConsoleLog(msg!!.useConsoleLog)
                }

                FileWriter.TYPE_TIME_ZONE -> {
                    FileLog.setTimeZone(msg!!.timeZone)
                }
            }
            // Recycle is reached only without an exception; an UnsatisfiedLinkError is logged
            // below, and other exceptions propagate to run's catch.
            msg?.recycle()
        } catch (e: UnsatisfiedLinkError) {
            Log.i(tag, e.message ?: "")
        }
    }

    override fun run() {
        // Sets the Android thread priority from inside the thread, after the Java priority
        // assigned in FileWriter.init.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)
        while (true) {
            try {
                while (true) {
                    // Drains until the queue is empty, so messages are handled in the order they
                    // were offered.
                    if (messageQueue.isEmpty()) {
                        break
                    }
                    val message = messageQueue.poll()
                    if (message != null) {
                        handleMessage(message)
                    }
                }
                try {
                    // If the lock is busy, the pass skips waiting and loops straight back to
                    // draining.
                    if (FileWriter.lock.tryLock()) {
                        try {
                            // The queue is rechecked under the lock, so a message offered before
                            // the lock was taken is not missed; await releases the lock while
                            // waiting.
                            if (messageQueue.isEmpty()) {
                                FileWriter.condition.await()
                            }
                        } finally {
                            FileWriter.lock.unlock()
                        }
                    }
                } catch (e: Exception) {
                    Log.w(tag, e.message ?: "")
                }

            } catch (e: Exception) {
                // Any exception from a pass is logged and the outer loop continues, so the thread
                // never ends on its own.
                Log.w(tag, e.message ?: "")
            }
        }
    }
}
