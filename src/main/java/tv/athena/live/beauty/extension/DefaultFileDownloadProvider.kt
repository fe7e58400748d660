/*
 * Each download is one OkHttp call, kept in a map by URL so cancel can find it; callbacks run on
 * OkHttp's threads. A successful response is streamed into "<name>.tmp" in the target folder, then
 * renamed over the target file, and its path goes to onMessage. HTTP errors report their status
 * code, a bad URL or transport failure -1, and a save failure -2; a failure after cancel reports
 * onStart instead of an error.
 */
package tv.athena.live.beauty.extension

import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import tv.athena.live.beauty.core.api.AbsFileDownloadProvider
import tv.athena.live.beauty.core.api.IDownLoadCallback
import tv.athena.live.beauty.core.api.bean.BeautyDownLoadInfo
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Downloads effect packages over OkHttp into the info's folder under its file name, through a temporary file
 * so that a broken download leaves no half file. Progress is reported in percent when the size is known.
 * As every caller reads the callback, onMessage(path) tells a finished download and onStart() a cancelled one.
 */
class DefaultFileDownloadProvider : AbsFileDownloadProvider() {

    companion object {
        private const val TAG = "DefaultFileDownloadProvider"
        /**
         * One client shared by every instance, created on the first download.
         */
        private val client: OkHttpClient by lazy { OkHttpClient() }
    }

    /**
     * A second download of the same URL replaces the first call in the map, so cancel then reaches
     * only the newer one.
     */
    private val calls = ConcurrentHashMap<String, Call>()

    override fun downloadFile(info: BeautyDownLoadInfo, callback: IDownLoadCallback) {
        // A malformed URL makes the builder throw IllegalArgumentException; it is reported as
        // error -1 and no call is made.
        val request = try {
            Request.Builder().url(info.mUrl).build()
        } catch (e: IllegalArgumentException) {
            callback.onError(-1, "bad url ${info.mUrl}")
            return
        }
        val call = client.newCall(request)
        calls[info.mUrl] = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                calls.remove(info.mUrl)
                // cancel() makes OkHttp fail the call with an IOException; isCanceled tells that
                // case apart from a real failure.
                if (call.isCanceled) {
                    callback.onStart()
                    return
                }
                LogWrapper.error(TAG, "download $info failed", e)
                callback.onError(-1, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body()
                    if (!it.isSuccessful || body == null) {
                        // The two-argument remove drops the entry only while it is still this
                        // call, so a newer download of the same URL stays cancellable.
                        calls.remove(info.mUrl, call)
                        callback.onError(it.code(), "http ${it.code()}")
                        return
                    }
                    try {
                        // mkdirs does nothing when the folder exists; if it cannot create it,
                        // opening the temp file throws and ends in the -2 branch.
                        val dir = File(info.mFilePath).apply { mkdirs() }
                        val target = File(dir, info.mFileName)
                        val temp = File(dir, info.mFileName + ".tmp")
                        // contentLength is -1 when the server sends no size; then no progress is
                        // reported at all.
                        val total = body.contentLength()
                        var done = 0L
                        var lastProgress = -1
                        body.byteStream().use { input ->
                            temp.outputStream().use { output ->
                                val buffer = ByteArray(16 * 1024)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    done += read
                                    if (total > 0) {
                                        // Integer percent, reported only when it changes: with a
                                        // total of 200000 bytes and full 16384-byte reads it goes
                                        // 8, 16, 24, and 100 comes only when done equals total.
                                        val progress = (done * 100 / total).toInt()
                                        if (progress != lastProgress) {
                                            lastProgress = progress
                                            callback.onProgress(progress)
                                        }
                                    }
                                }
                            }
                        }
                        // The old target is deleted first so the rename never has to replace an
                        // existing file.
                        if (target.exists()) target.delete()
                        // A failed rename becomes an IOException so it is reported through the
                        // same -2 path.
                        if (!temp.renameTo(target)) throw IOException("cannot move $temp to $target")
                        calls.remove(info.mUrl, call)
                        callback.onMessage(target.path)
                    } catch (e: IOException) {
                        calls.remove(info.mUrl, call)
                        // Cancelling mid-stream makes the read throw; that is reported as onStart,
                        // not as a save failure.
                        if (call.isCanceled) {
                            callback.onStart()
                            return
                        }
                        LogWrapper.error(TAG, "save $info failed", e)
                        callback.onError(-2, e.message)
                    }
                }
            }
        })
    }

    /**
     * Removing first means the map no longer holds that call; cancelling a URL with no entry does
     * nothing.
     */
    override fun cancel(url: String) {
        calls.remove(url)?.cancel()
    }
}
