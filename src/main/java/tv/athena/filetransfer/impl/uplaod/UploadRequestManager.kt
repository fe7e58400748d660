/*
 * Uploads files as multipart form posts through the shared HTTP client, with at most five running
 * at once. submitTask starts a task at once when a slot is free and otherwise parks it in one of
 * three waiting lists by priority. Each upload that succeeds, fails or is cancelled ends in
 * onTaskFinished, which frees its url's slot in activeCalls and submits the next waiting task.
 * Progress, results and errors go to the callback keyed by upload url.
 */
package tv.athena.filetransfer.impl.uplaod

import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.http.HttpManager
import tv.athena.filetransfer.impl.http.IProgressListener
import tv.athena.filetransfer.impl.http.ProgressRequestBody
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.klog.api.KLog

class UploadRequestManager(var callback: IDownloadRequestCallback) {
    companion object {
        private var TAG: String = "UploadRequestManager"
        private const val MAX_CONCURRENT_UPLOADS = 5
    }

    // running calls, keyed by upload url
    private val activeCalls = LinkedHashMap<String, Call?>()

    // tasks waiting for a free upload slot
    private val lowPriorityQueue = mutableListOf<FileTransferTask>()
    private val mediumPriorityQueue = mutableListOf<FileTransferTask>()
    private val highPriorityQueue = mutableListOf<FileTransferTask>()

    @Synchronized
    fun cancelUpload(url: String) {
        // A url with no entry yields null here; onTaskFinished still runs and may start a waiting
        // task.
        val call = activeCalls[url]
        call?.cancel()
        // The cancelled call's onFailure returns early on isCanceled, so the slot is freed here
        // instead.
        onTaskFinished(url)
    }

    @Synchronized
    fun submitTask(task: FileTransferTask): Boolean {
        val uploadInfoValue = task.uploadInfo
        // A task without uploadInfo is refused with false and is neither started nor queued.
        if (uploadInfoValue != null) {
            val activeCount = activeCalls.size
            if (activeCount < MAX_CONCURRENT_UPLOADS) {
                startUpload(uploadInfoValue)
            } else {
                // Priority is read from downloadInfo, and a null or unknown value goes to the low
                // list. Tasks with getHighPriority() go to mediumPriorityQueue, which
                // onTaskFinished drains first.
                when (task.downloadInfo?.priority) {
                    Prioritylevel.getMediumPriority() -> {
                        highPriorityQueue.add(task)
                    }
                    Prioritylevel.getHighPriority() -> {
                        mediumPriorityQueue.add(task)
                    }
                    else -> {
                        lowPriorityQueue.add(task)
                    }
                }
            }
            return true
        }
        return false
    }

    @Synchronized
    private fun onTaskFinished(url: String) {
        // Removing the entry first opens the slot that the following submitTask checks against the
        // limit.
        activeCalls.remove(url)

        // start the next waiting task, if any
        try {
            // The oldest task is taken from the lists in the order medium, high, low. When all
            // three lists are empty, removeAt on the empty low list throws, and the catch only
            // logs it.
            if (mediumPriorityQueue.size > 0) {
                submitTask(mediumPriorityQueue.removeAt(0))
            } else if (highPriorityQueue.size > 0) {
                submitTask(highPriorityQueue.removeAt(0))
            } else {
                submitTask(lowPriorityQueue.removeAt(0))
            }
        } catch (e: Throwable) {
            KLog.d(TAG, e.message ?: "")
        }
    }

    /**
     * Runs only from submitTask, so it holds the instance lock. An onTaskFinished from a fast
     * callback waits for that lock and so finds the activeCalls entry stored at the end.
     */
    private fun startUpload(uploadInfo: UploadInfo) {
        val multiparts = uploadInfo.multipart
        val client = HttpManager.getClient()
        // Every multipart entry goes into one form, so the upload is one call under its url.
        val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for (multipart in multiparts) {
            val file = File(multipart.mFile)
            bodyBuilder.addFormDataPart(
                multipart.mName ?: "file",
                multipart.mFileName,
                RequestBody.create(
                    MediaType.get(multipart.mContentType ?: "application/octet-stream"), file
                )
            )
        }
        uploadInfo.params?.forEach { entry ->
            bodyBuilder.addFormDataPart(entry.key, entry.value)
        }
        val requestBuilder = Request.Builder()
            .headers(Headers.of(uploadInfo.header))
            .url(uploadInfo.url)
            .post(
                ProgressRequestBody(bodyBuilder.build(), object : IProgressListener {
                    override fun onProgressChange(totalSize: Long, currentSize: Long) {
                        // Whole-number percent; for example, 512 of 2048 bytes sent gives
                        // 512*100/2048 = 25.
                        callback.onProgress(uploadInfo.url, (currentSize * 100 / totalSize).toInt())
                    }
                })
            )
        val request = requestBuilder.build()
        val call = client?.newCall(request)
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (call.isCanceled()) {
                    return
                }
                callback.onError(uploadInfo.url, e.message ?: "网络联接失败")
                onTaskFinished(uploadInfo.url)
            }

            override fun onResponse(call: Call, response: Response) {
                if (!HttpUtil.isSuccessfulCode(response.code())) {
                    // The response is closed here because this path never reads its body.
                    response.close()
                    callback.onError(uploadInfo.url, "网络情况异常，http Status Code:${response.code()}")
                    onTaskFinished(uploadInfo.url)
                } else {
                    try {
                        // A missing body is passed on as an empty string, an IOException while
                        // reading becomes onError, and finally frees the slot either way.
                        callback.onResponse(uploadInfo.url, response.body()?.string() ?: "")
                    } catch (e: IOException) {
                        callback.onError(uploadInfo.url, e.message ?: "网络联接失败")
                    } finally {
                        onTaskFinished(uploadInfo.url)
                    }
                }
            }

        })
        activeCalls[uploadInfo.url] = call
    }
}
