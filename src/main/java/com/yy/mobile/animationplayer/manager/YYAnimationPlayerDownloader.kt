/*
 * Downloads animation resources into a cache folder and merges concurrent calls for the same URL
 * into one download. Each caller suspends in downloadUrl, which adds its continuation to the
 * per-URL DownloadRequest kept in a shared map. A job on the main scope starts when that request
 * has no active job. When the job ends, the entry leaves the map and each still-active waiter gets
 * the resulting file or null. Cancelling the last waiter cancels the job.
 */
package com.yy.mobile.animationplayer.manager

import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object YYAnimationPlayerDownloader {
    private const val TAG = "YYAnimationPlayerDownloader"

    private val scope by lazy {
        MainScope()
    }

    /**
     * Keyed by URL and locked on itself, while each request's continuation list has its own lock.
     */
    private val requests = HashMap<String, DownloadRequest>()

    private fun enqueueRequest(url: String, needUnZip: Boolean, continuation: CancellableContinuation<File?>) {
        val request = synchronized(requests) {
            (requests[url] ?: DownloadRequest(url, needUnZip).apply {
                requests[url] = this
            }).also {
                synchronized(it.continuations) {
                    it.continuations.add(continuation)
                }
            }
        }
        synchronized(request) {
            // A job starts only when none is running, so a second caller for the same URL simply
            // waits on the existing download.
            if (request.job?.isActive != true && request.continuations.isNotEmpty()) {
                val suffixIndex = request.url.lastIndexOf(".")
                val fileName = when {
                    suffixIndex > 0 -> {
                        MD5Utils.getMD5String(request.url) + request.url.substring(suffixIndex)
                    }
                    else -> {
                        MD5Utils.getMD5String(request.url)
                    }
                }
                RLog.info(TAG, "start download fileName: $fileName, ${request.url}")
                request.job = scope.launch {
                    val file = IRnHttpProxy.get().downloadFile(
                        url = request.url,
                        saveDirPath = getDownloadDir()?.absolutePath,
                        fileName = fileName,
                        isNeedDecompress = request.needUnZip
                    )
                    // The entry is removed before waiters are resumed, so a caller arriving
                    // afterwards creates a fresh request instead of joining a finished one.
                    removeRequestFromMap(request.url)
                    synchronized(request.continuations) {
                        request.continuations.forEach {
                            // Waiters that were cancelled meanwhile are skipped.
                            if (it.isActive) {
                                it.resume(file)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getDownloadDir(): File? {
        // Returns null when the cache root is unavailable, and the save directory is then passed
        // as null.
        val rootDir = YYReactInstanceManager.getRnCacheDir() ?: return null
        return File(rootDir, "animationPlayer")
    }

    /**
     * Removes one waiter; when none remain, the job is cancelled and the URL entry is dropped.
     */
    private fun cancelRequest(url: String, continuation: CancellableContinuation<File?>) {
        synchronized(requests) {
            val request = requests[url]
            if (request != null) {
                synchronized(request.continuations) {
                    request.continuations.remove(continuation)
                    if (request.continuations.isEmpty()) {
                        request.job?.cancel()
                    }
                }
                if (request.continuations.isEmpty()) {
                    requests.remove(url)
                }
            }
        }
    }

    private fun removeRequestFromMap(url: String) {
        synchronized(requests) {
            requests.remove(url)
        }
    }

    suspend fun downloadUrl(url: String, needUnZip: Boolean) = suspendCancellableCoroutine<File?> { continuation ->
        continuation.invokeOnCancellation {
            cancelRequest(url, continuation)
        }
        enqueueRequest(url, needUnZip, continuation)
    }

    /**
     * Shared state for one URL: all callers waiting on it and the job currently downloading it.
     */
    class DownloadRequest(val url: String, val needUnZip: Boolean) {
        val continuations = ArrayList<CancellableContinuation<File?>>()
        var job: Job? = null
    }
}
