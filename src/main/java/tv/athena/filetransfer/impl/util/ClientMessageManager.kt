/*
 * Keeps the app-process end of a Messenger link to the FileTransferProcess service. It binds to
 * the service, sends requests that carry the ClientHandler Messenger as replyTo, and routes each
 * reply bundle to the callbacks stored under its URL. callbacks holds one active callback per URL,
 * and pendingCallbacks collects later callers for the same URL. Creation failure, failure,
 * completion and cancel replies remove both entries. sendMessageToService can be called before the
 * binding completes, because it reposts itself every 50 ms until onServiceConnected stores the
 * service Messenger. A disconnect fails every stored callback, clears both maps and binds again.
 */
package tv.athena.filetransfer.impl.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import java.util.concurrent.ConcurrentHashMap
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * 下载客户端
 */
internal object ClientMessageManager {

    private val tag = "ClientMessageManager"

    /**
     *  传输回调
     */
    private val callbacks = ConcurrentHashMap<String, IFileTransferCallback>()

    /**
     * 传递互斥的回调
     */
    private val pendingCallbacks = ConcurrentHashMap<String, ArrayList<IFileTransferCallback>>()

    /**
     * Lets unbindFromService skip unbindService when bindToService has not run; it is set as soon
     * as bindService returns, not when the connection arrives.
     */
    private var isBound = false

    /**
     * Null until onServiceConnected and null again after a disconnect; sendMessageToService polls
     * this field.
     */
    private var serviceMessenger: Messenger? = null

    /**
     * Decremented for each messageBase reply from the service and reset to zero by
     * resetConnection.
     */
    private var pendingCount = 0

    /**
     * Goes out as replyTo on every request, so the service's replies run in ClientHandler on the
     * main looper.
     */
    private val clientMessenger = Messenger(
        ClientHandler()
    )

    /**
     * The type of bundle_respond_msg depends on the code, matching
     * ServiceMessageManager.sendMessage: Boolean for 1001, 1003 and 1004, String for 1006 and
     * 1007, Int for 1005.
     */
    private fun handleResponse(msg: Message) {
        val bundle = msg.data
        if (bundle != null) {

            val url = bundle.getString("bundle_respond1") ?: ""
            val code = bundle.getInt("bundle_respond3")


            val iTransfer = callbacks[url]
            // Later callers that enqueueCallback queued for the same URL; they share the outcome
            // of the one transfer.
            val secondTransfer = pendingCallbacks[url]
            when (code) {
                // Only the active callback hears about a pause, and both entries are kept, so
                // later replies still reach the same callbacks.
                1003 -> {
                    if (bundle.getBoolean("bundle_respond_msg")) {
                        iTransfer?.onPaused()
                    }
                }
                // Cancel drops both entries, but only the active callback receives onCanceled;
                // queued callers are discarded without a call.
                1004 -> {
                    if (bundle.getBoolean("bundle_respond_msg")) {
                        callbacks.remove(url)
                        pendingCallbacks.remove(url)
                        iTransfer?.onCanceled()
                    }
                }
                // Only a false flag is handled here; a true flag changes nothing on the client.
                1001 -> {
                    if (!bundle.getBoolean("bundle_respond_msg")) {
                        callbacks.remove(url)
                        pendingCallbacks.remove(url)
                        iTransfer?.onFailure(ErrorCode.ioError, "传输任务创建失败！")
                        secondTransfer?.forEach {
                            it.onFailure(ErrorCode.ioError, "传输任务创建失败！")
                        }
                    }
                }
                // Every caller, active or queued, gets a timeout error with the service's message,
                // or a default text if the message is missing.
                1007 -> {
                    callbacks.remove(url)
                    pendingCallbacks.remove(url)
                    iTransfer?.onFailure(
                        ErrorCode.timeout,
                        bundle.getString("bundle_respond_msg") ?: "文件传输失败！"
                    )
                    secondTransfer?.forEach {
                        it.onFailure(
                            ErrorCode.timeout,
                            bundle.getString("bundle_respond_msg") ?: "文件传输失败！"
                        )
                    }
                }
                1006 -> {
                    callbacks.remove(url)
                    pendingCallbacks.remove(url)
                    iTransfer?.onComplete(bundle.getString("bundle_respond_msg") ?: "")
                    secondTransfer?.forEach {
                        it.onComplete(bundle.getString("bundle_respond_msg") ?: "")
                    }
                }
                // Progress goes only to the active callback and keeps both entries.
                1005 -> {
                    iTransfer?.onProgressChange(bundle.getInt("bundle_respond_msg"))
                }
                MessageDef.messageBase -> {
                    pendingCount--
                }
                else -> {
                }
            }
        }
    }

    /**
     * 主进程全局Handler，使用主线程消息队列
     */
    @SuppressLint("HandlerLeak")
    internal class ClientHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message?) {
            if (msg != null) {
                handleResponse(msg)
            }
        }
    }


    private val serviceConnection = object : ServiceConnection {
        // Only stores the Messenger; requests waiting in the retry loop of sendMessageToService
        // send on their next 50 ms tick.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            KLog.i(tag,name.className)
            serviceMessenger = Messenger(service)
        }

        // Losing the service runs resetConnection, which fails every outstanding callback and
        // binds again.
        override fun onServiceDisconnected(name: ComponentName) {
            serviceMessenger = null
            resetConnection()
        }
    }

    /**
     * If serviceMessenger is null at this point, the safe call sends nothing; a RemoteException is
     * only logged.
     */
    private fun sendMessage(bundle: Bundle, what: Int) {
        KLog.v(tag,"send msg to service")
        val message = Message.obtain()
        message.data = bundle
        message.what = what
        message.replyTo = clientMessenger
        try {
            serviceMessenger?.send(message)
        } catch (e: RemoteException) {
            KLog.e(tag,"send error",e)
        }
    }

    /**
     * Replaces any callback already stored for the URL without notifying it.
     */
    fun registerCallback(url: String,callBack: IFileTransferCallback) {
        callbacks[url] = callBack
    }

    /**
     * Returns true when the caller became the active callback for the URL. Example: two requests
     * for the same URL return true and then false, and the second callback lands in
     * pendingCallbacks.
     */
    fun enqueueCallback(url: String, callBack: IFileTransferCallback) : Boolean {
        return if (callbacks[url] == null) {
            // 如果没有相应任务的transfer，就将请求保存起来
            callbacks[url] = callBack
            true
        } else {
            // 如果有相应任务在进行，就将这个请求加到堆栈中。
            pendingCallbacks.getOrPut(url) { ArrayList() }.add(callBack)
            false
        }
    }

    /**
     * The intent names the component explicitly and also sets an action and a category;
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    fun bindToService() {
        val intent = Intent(RuntimeInfo.getAppContext(), FileTransferProcess::class.java)
        intent.action = "tv.athena.filetransfer.impl.service.FileTransferProcess"
        intent.addCategory("android.intent.category.DEFAULT")

        RuntimeInfo.getAppContext()?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        isBound = true
    }

    /**
     * Unbinds first, then fails and clears every callback, and only then binds again, so no reply
     * on the new binding finds a stale entry.
     */
    fun resetConnection() {
        unbindFromService()
        callbacks.keys.forEach {
            callbacks[it]?.onFailure(ErrorCode.cancelled, "filetransfer timeout exception!!!")
        }
        callbacks.clear() // 打扫下战场
        pendingCallbacks.values.forEach { list ->
            list.forEach {
                it.onFailure(ErrorCode.cancelled, "filetransfer timeout exception!!!")
            }
        }
        pendingCallbacks.clear()
        bindToService()
        pendingCount = 0
    }

    /**
     * Retries every 50 ms on the main looper with no limit until a service Messenger exists.
     */
    fun sendMessageToService(bundle: Bundle, what: Int) {
        if (serviceMessenger == null) {
            /**
             * 只要客户端没收到可用的messager实例，一律给50ms的间隔重试，直到拿到为止
             */
            Handler(Looper.getMainLooper()).postDelayed({sendMessageToService(bundle,what) },50)
        } else {
            sendMessage(bundle, what)
        }
    }

    fun unbindFromService() {
        if (isBound) {
            RuntimeInfo.getAppContext()?.unbindService(serviceConnection)
            isBound = false
        }
    }

}
