/*
 * Serves the service side of the Messenger link. onMessageReceived decodes client requests and
 * passes them to a FileTransferCenter, which receives this object as its SendMessageClient.
 * sendMessage packs a URL, a code and a typed result into the bundle keys that
 * ClientMessageManager.handleResponse reads, and sends it to replyMessenger. Every incoming
 * message overwrites replyMessenger with its replyTo, so replies go to the client that sent most
 * recently.
 */
package tv.athena.filetransfer.impl.util

import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.download.FileTransferCenter
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.iface.SendMessageClient
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.klog.api.KLog

internal class ServiceMessageManager(iFileTransferProcessCallback: IFileTransferProcessCallback) :
        SendMessageClient {

    private val transferCenter = FileTransferCenter(iFileTransferProcessCallback, this)

    /**
     * Null until the first request arrives; while it is null, the safe call in sendMessage sends
     * nothing.
     */
    var replyMessenger: Messenger? = null

    /**
     * The type of result must match the code: Boolean for 1001, 1003 and 1004, String for 1006 and
     * 1007, Int for 1005. A mismatch throws from the cast, outside the try. Any other code sends
     * only the URL and the code.
     */
    override fun sendMessage(url: String, code: Int, result: Any) {
        val bundle = Bundle()
        bundle.putString("bundle_respond1", url)
        bundle.putInt("bundle_respond3", code)
        when (code) {
            1001, 1003, 1004 -> {
                bundle.putBoolean("bundle_respond_msg", result as Boolean)
            }
            1007, 1006 -> {
                bundle.putString("bundle_respond_msg", result as String)
            }
            1005 -> {
                bundle.putInt("bundle_respond_msg", result as Int)
            }
            else -> {

            }
        }
        val message = Message.obtain()
        message.data = bundle
        try {
            replyMessenger?.send(message)
        } catch (e: Throwable) {
            KLog.e("ServiceMessageManager","send error",e)
        }

    }

    fun onMessageReceived(msg: Message?) {
        if (null == msg) return

        // Every request, including the messageBase ping, updates the reply target before it is
        // dispatched.
        replyMessenger = msg.replyTo
        KLog.d("ServiceMessageManager","---------${msg.what}")
        val bundle = msg.data
        when (msg.what) {
            MessageDef.UPLOAD_WHAT -> {
                // The class loader must be set before getParcelable so that the bundle can rebuild
                // UploadInfo. A missing entry makes the cast throw.
                bundle.classLoader = UploadInfo::class.java.classLoader
                val uploadInfo = bundle.getParcelable<Parcelable>("upload_info") as UploadInfo
                KLog.d("ServiceMessageManager","upload url-----:${uploadInfo.url}")

                transferCenter.submitTask(FileTransferTask(uploadInfo.url, 1001, MessageDef.UPLOAD_WHAT, null, uploadInfo))
            }

            MessageDef.DOWNLOAD_WHAT -> {
                bundle.classLoader = DownloadInfo::class.java.classLoader
                val downloadInfo = bundle.getParcelable<Parcelable>("download_info") as DownloadInfo
                KLog.d("ServiceMessageManager",downloadInfo.url)
                transferCenter.submitTask(FileTransferTask(downloadInfo.url, 1001, MessageDef.DOWNLOAD_WHAT, downloadInfo))
            }
            // Request codes are read as the client reads the replies: 1003 pauses, 1004 cancels, and
            // 1008 resumes.
            1003 -> {
                // A missing URL key yields null, which is passed to the center unchanged.
                val url = bundle.getString(MessageDef.URL_KEY)
                transferCenter.pauseTask(url)
            }

            1008 -> {
                val url = bundle.getString(MessageDef.URL_KEY)
                transferCenter.resumeTask(url)
            }

            1004 -> {
                val url = bundle.getString(MessageDef.URL_KEY)
                transferCenter.cancelTask(url)
            }

            // The reply carries only the code and no URL, which the client handles by decrementing
            // pendingCount.
            MessageDef.messageBase -> {
                val backBundle = Bundle()
                backBundle.putInt("bundle_respond3", MessageDef.messageBase)
                val message = Message.obtain()
                message.data = backBundle
                try {
                    replyMessenger?.send(message)
                } catch (e: Throwable) {
                    KLog.e("ServiceMessageManager","send error",e)
                }
            }

        }
    }
}
