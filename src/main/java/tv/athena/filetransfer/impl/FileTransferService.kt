/*
 * Exposes the file transfer API by packing each request into a Bundle and passing it to
 * ClientMessageManager with a message code from MessageDef. Download and upload requests first
 * register the caller's callback under the task URL, and the request is sent only when that
 * registration succeeds. Pause, cancel and continue send just a status code and the URL. A
 * multi-file download wraps each item in its own per-URL callback, and all of these feed one
 * shared DownloadTaskGroup. init binds to the service through ClientMessageManager and unInit
 * unbinds it.
 */
package tv.athena.filetransfer.impl

import android.os.Bundle
import okhttp3.OkHttpClient
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.IMultipleFileTransferCallback
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.group.DownloadTaskGroup
import tv.athena.filetransfer.impl.http.HttpManager
import tv.athena.filetransfer.impl.util.ClientMessageManager
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IFileTransferService::class)
class FileTransferService : IFileTransferService, AxisLifecycle {
    companion object {
        private const val LOG_TAG = "DownloadService"
    }

    /**
     * 暂停下载。
     */
    override fun pause(url: String) {
        val data = Bundle()
        data.putInt(MessageDef.STATUS_KEY, MessageDef.STATUS_PAUSED)
        data.putString(MessageDef.URL_KEY, url)
        // The same status constant goes into the Bundle under STATUS_KEY and also serves as the
        // message code.
        ClientMessageManager.sendMessageToService(data, MessageDef.STATUS_PAUSED)
    }


    /**
     * 取消下载。
     */
    override fun cancel(url: String) {
        val data = Bundle()
        data.putInt(MessageDef.STATUS_KEY, MessageDef.STATUS_CANCELED)
        data.putString(MessageDef.URL_KEY, url)
        ClientMessageManager.sendMessageToService(data, MessageDef.STATUS_CANCELED)
    }

    /**
     * 继续下载。
     */
    override fun continuing(url: String, callback: IFileTransferCallback?) {
        // The callback is optional. When it is null, the continue message is still sent but no
        // listener is registered for the URL.
        callback?.apply {
            ClientMessageManager.registerCallback(url, this)
        }

        val data = Bundle()
        data.putInt(MessageDef.STATUS_KEY, MessageDef.STATUS_CONTINUE)
        data.putString(MessageDef.URL_KEY, url)
        ClientMessageManager.sendMessageToService(data, MessageDef.STATUS_CONTINUE)
    }

    override fun downloadFile(downloadInfo: DownloadInfo, callback: IFileTransferCallback) {
        // If enqueueCallback returns false, nothing is sent and only a debug line is logged. The
        // callback then receives no event, unlike uploadFile, which calls onFailure in the same
        // case.
        if (ClientMessageManager.enqueueCallback(downloadInfo.url, callback)) {
            // 客户端向服务端发送消息携带的数据
            val data = Bundle()
            data.putParcelable(MessageDef.DOWNLOAD_INFO_KEY, downloadInfo)
            ClientMessageManager.sendMessageToService(data, MessageDef.DOWNLOAD_WHAT)
        } else {
            KLog.d(LOG_TAG, "任务以存在队列中，请耐心等候。")
        }
    }

    override fun downloadMultipleFiles(downloadInfoList: List<DownloadInfo>, callback: IMultipleFileTransferCallback) {
        // One group is built for the whole list and shared by every per-item wrapper below.
        val taskGroup = DownloadTaskGroup(downloadInfoList, callback)

        for (info: DownloadInfo in downloadInfoList) {
            // Each wrapper captures info.url, so the group is keyed by the requested URL even when
            // onComplete reports a different URL.
            val result = ClientMessageManager.enqueueCallback(info.url, object : IFileTransferCallback {

                // Cancel and pause events are dropped here and never reach the group.
                override fun onCanceled() {
                }

                override fun onFailure(errorCode: Int, errorMessage: String) {
                    taskGroup.onTaskFail(info.url, errorCode, errorMessage)
                }

                override fun onComplete(url: String) {
                    taskGroup.onTaskComplete(info.url, url)
                }

                override fun onProgressChange(percent: Int) {
                    taskGroup.onTaskProgress(info.url, percent)
                }

                override fun onPaused() {
                }
            })

            if (result) {
                val data = Bundle()
                data.putParcelable(MessageDef.DOWNLOAD_INFO_KEY, info)
                ClientMessageManager.sendMessageToService(data, MessageDef.DOWNLOAD_WHAT)
            } else {
                // A rejected item is reported through onSingleFail with ErrorCode.networkError.
                // The loop then goes on to the remaining items.
                callback.onSingleFail(info.url, ErrorCode.networkError, "任务以存在队列中，请勿重复执行任务。")
                KLog.d(LOG_TAG, "任务以存在队列中，请耐心等候。")
            }
        }
    }

    override fun uploadFile(uploadInfo: UploadInfo, callback: IFileTransferCallback) {
        KLog.debug(LOG_TAG, "接收上传任务")
        if (ClientMessageManager.enqueueCallback(uploadInfo.url, callback)) {
            // 客户端向服务端发送消息携带的数据
            val data = Bundle()
            data.putParcelable(MessageDef.UPLOAD_INFO_KEY, uploadInfo)
            ClientMessageManager.sendMessageToService(data, MessageDef.UPLOAD_WHAT)
        } else {
            // A rejected upload is reported to the caller as a failure with
            // ErrorCode.networkError.
            callback.onFailure(ErrorCode.networkError, "任务以存在队列中，请勿重复执行任务。")
            KLog.d(LOG_TAG, "任务以存在队列中，请耐心等候。")
        }
    }

    override fun setHttpClient(httpClient: Any) {
        // A non-OkHttpClient argument throws on the cast. That error, or any error from
        // replaceClient, is caught and only logged, so the caller never sees it.
        try {
            HttpManager.replaceClient(httpClient as OkHttpClient)
        } catch (throwable: Throwable) {
            KLog.d(LOG_TAG, "OkHttpClient failed!")
        }
    }

    override fun init() {
        KLog.info(LOG_TAG, "--------------------FileTransferService init --------------")
        ClientMessageManager.bindToService()
    }

    override fun unInit() {
        ClientMessageManager.unbindFromService()
    }
}
