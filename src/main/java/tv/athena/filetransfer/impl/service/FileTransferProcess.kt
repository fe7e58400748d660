/*
 * Runs file transfer commands in a service that clients reach through a bound Messenger. Each
 * incoming message goes through IncomingHandler to a ServiceMessageManager, which reports back
 * through the IFileTransferProcessCallback methods. onStarted and onFinished count the running
 * transfers, so a partial wake lock and the foreground helper are taken when the first transfer
 * starts and released when the last one ends. initServices runs in onCreate before messages or
 * callbacks need the manager and wake lock.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import java.util.Timer
import java.util.TimerTask
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.util.ServiceForegroundHelper
import tv.athena.filetransfer.impl.util.ServiceMessageManager
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

class FileTransferProcess : Service(), IFileTransferProcessCallback {
    companion object {
        private const val TAG = "FileTransmissionService"
    }

    private var messageManager: ServiceMessageManager? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var foregroundHelper: ServiceForegroundHelper? = null

    private val messenger = Messenger(IncomingHandler())
    /**
     * Transfers started but not yet finished; only the changes from 0 to 1 and from 1 to 0 touch
     * the wake lock and the foreground state.
     */
    private var forgroundRefCount = 0

    private var firstCreate = true

    private var timer: Timer? = null

    //初始化相应的数据
    private fun initServices() {
        messageManager = ServiceMessageManager(this)
        val powerManager: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            FileTransferProcess::class.java.canonicalName
        )
    }

    /**
     * Starting creates the helper on first use and brings up ForegroundAssistService through it;
     * stopping does nothing if the helper was never made.
     */
    private fun updateForgeround(add: Boolean) {
        if (add) {
            if (foregroundHelper == null) {
                foregroundHelper = ServiceForegroundHelper(this)
            }
            foregroundHelper?.startAssistService(ForegroundAssistService::class.java)
        } else {
            foregroundHelper?.stopForeground()
        }
    }

    override fun onStarted() {
        // Example: two onStarted calls and then one onFinished leave the count at 1, so the lock
        // stays held until the second onFinished.
        forgroundRefCount++
        if (forgroundRefCount == 1) {
            try {
                // The timed acquire lets the CPU lock run out after 30 minutes even if onFinished
                // never brings the count back to zero.
                wakeLock?.acquire(30 * 60 * 1000L /*30 minutes*/)
                updateForgeround(true)
            } catch (t: Throwable) {
                KLog.d(TAG, "error ignore ${t.message}")
            }

        }
    }

    override fun onFinished() {
        forgroundRefCount--
        if (forgroundRefCount == 0) {
            try {
                // Checked first because the timed acquire may already have run out, and releasing
                // a lock that is not held throws.
                if (wakeLock?.isHeld == true) wakeLock?.release()
                updateForgeround(false)
            } catch (t: Throwable) {
                KLog.d(TAG, "error ignore ${t.message}")
            }
        }
    }

    /**
     * Clients get the Messenger's binder, so everything they send lands in IncomingHandler.
     */
    override fun onBind(intent: Intent?): IBinder {
        KLog.info(TAG, "service bind:$intent")
        return messenger.binder
    }

    override fun onCreate() {
        KLog.info(TAG, "FileTransmissionService onCreate")
        initServices()
        if (firstCreate) {
            updateForgeround(true)
            firstCreate = false
        }
        Axis.getService(ILogService::class.java)?.config()?.apply()
        // The foreground state entered just above is dropped at once; later foreground use comes
        // through onStarted.
        stopForeground(true)
        // Fires at once, then every 2000 ms until the service is destroyed. A failed send is
        // only logged, and the next tick tries again.
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val bundle = Bundle()
                bundle.putInt("bundle_respond3", MessageDef.messageBase)
                val message = Message.obtain()
                message.data = bundle
                try {
                    messageManager?.replyMessenger?.send(message)
                } catch (e: Exception) {
                    KLog.e(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${e.message}")
                }
            }

        }, 0, 2000);
    }

    override fun onDestroy() {
        // Cancelling stops the two-second ticks so that nothing is sent after the service is gone.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * The handler has no Looper argument, so it handles messages on the thread that builds the
     * service.
     */
    @SuppressLint("HandlerLeak")
    inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            KLog.info(TAG, "收到文件传输命令")
            messageManager?.onMessageReceived(msg)
        }
    }
}
