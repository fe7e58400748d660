/*
 * Tracks transfer tasks by URL and forwards each change in their state as a numeric status message
 * through SendMessageClient. Download tasks go to DownloadRequestManager and upload tasks to
 * UploadRequestManager, and both report through the same callback object, so their progress,
 * completion and errors use the same codes. A pause cancels the running call but keeps the task
 * and its temp file, so resumeTask can submit it again and the download manager continues from the
 * saved bytes. processCallback is told when a new URL is first added and again when a task is
 * removed.
 */
package tv.athena.filetransfer.impl.download

import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.iface.IFileTransferCenter
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.iface.SendMessageClient
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.uplaod.UploadRequestManager
import tv.athena.klog.api.KLog

class FileTransferCenter constructor(callBack: IFileTransferProcessCallback, listener: SendMessageClient)
    : IFileTransferCenter {

    companion object {
        private const val TAG = "FileTransferCenter"
    }

    private var processCallback: IFileTransferProcessCallback = callBack

    var sendMessageClient:SendMessageClient = listener


    /**
     * 所有传输任务
     */
    private val tasks = LinkedHashMap<String, FileTransferTask>()

    /**
     * Codes used here: 1001 submit result, 1003 paused, 1004 cancel result, 1005 progress, 1006
     * finished, 1007 error.
     */
    private fun notifyStatus(url: String, status: Int, response: Any) {
        sendMessageClient.sendMessage(url,status,response)
    }

    /**
     * Turns download callbacks into status messages: 1006 carries the final file path, 1007 the
     * error text and 1005 a percentage.
     */
    private val downloadCallback = object : IDownloadRequestCallback {

        override fun onResponse(url: String, response: String) {
            // 下载完成
            notifyStatus(url, 1006, response)
        }

        override fun onError(url: String, error: String) {
            // 下载失败
            notifyStatus(url, 1007, error)
        }

        override fun onProgress(url: String, progress: Int) {
            notifyStatus(url, 1005, progress)
        }

    }

    private val downloadManager: DownloadRequestManager? = DownloadRequestManager(downloadCallback)

    /**
     * Given the same callback, so upload results reach clients with the same codes as downloads.
     */
    private val uploadManager:UploadRequestManager? = UploadRequestManager(downloadCallback)


    override fun cancelTask(url: String) {
        val task = tasks[url]

        var canceled = false
        // Cancelling a download also drops the task from the map and deletes its temp file, so it
        // cannot be resumed later.
        if (task != null && task.type == MessageDef.DOWNLOAD_WHAT) {
            canceled = downloadManager?.cancelTask(task) ?: false
            removeTask(task.url, true)
        } else if (task != null && task.type == MessageDef.UPLOAD_WHAT) {
            // An upload cancel always reports true and leaves the task in the map.
            uploadManager?.cancelUpload(url)
            canceled = true
        }
        notifyStatus(url, 1004, canceled)

    }

    override fun pauseTask(url: String) {
        val task = tasks[url]
        // Only downloads that can continue are paused; everything else is cancelled below.
        if (task != null && task.type == MessageDef.DOWNLOAD_WHAT) {
            val downloadInfo = task.downloadInfo
            if (downloadInfo?.isContinuing == true) {
                KLog.info(TAG, "暂停任务")
                val pauseStatu = downloadManager?.cancelTask(task) ?: false
                // The task and its temp file stay in place, so a later resumeTask continues from
                // the saved length.
                task.status = 1003
                notifyStatus(url, 1003, pauseStatu)
                return
            }
        }
        KLog.info(TAG, "上传或者不支持断点续传任务只能取消")
        cancelTask(url)
    }

    override fun resumeTask(url: String) {
        val task = tasks[url]
        if (task == null) {
            notifyStatus(url, 1007, "任务不存在,无法继续执行任务，请尝试开始任务。")
            return
        }
        // The task is already in the map, so submitTask skips onStarted and only starts the
        // transfer again.
        submitTask(task)
    }

    override fun removeTask(url: String, isDeleteFile: Boolean) {
        val task = tasks[url]
        if (task != null) {
            // onFinished is called only when the URL is known, whether or not the file is deleted.
            processCallback.onFinished()
            if (isDeleteFile) {
                //文件删除逻辑
                downloadManager?.deleteTempFile(tasks[url]?.downloadInfo?.filePath, tasks[url]?.downloadInfo?.fileName)
            }
            tasks.remove(url)
        }
    }

    override fun submitTask(task: FileTransferTask) {
        KLog.info(TAG, "createTask ....")

        // The first submit of a URL records it and calls onStarted; later submits, such as a
        // resume, reuse the stored entry.
        if (tasks[task.url] == null) {
            processCallback.onStarted()
            tasks[task.url] = task
        }

        var result = false

        if (task.type == MessageDef.DOWNLOAD_WHAT) {
            KLog.info(TAG, "download  start ....")
            result = downloadManager?.startTask(task) ?: false
        } else if (task.type == MessageDef.UPLOAD_WHAT) {
            result = uploadManager?.submitTask(task) ?: false
        }
        // The result sent with 1001 is true also when the download was only queued.
        notifyStatus(task.url, 1001, result)

    }

}
