package tv.athena.filetransfer.impl.group

import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IMultipleFileTransferCallback

/**
 * @suppress
 */
internal class DownloadTaskGroup(
    downloadInfoList: List<DownloadInfo>,
    private val callback: IMultipleFileTransferCallback
) {

    /**
     * Keyed by url in input order. A later entry with the same url replaces the earlier one, so
     * the group waits for one result per distinct url.
     */
    private val downloadInfos: MutableMap<String, DownloadInfo> = LinkedHashMap()

    private val failedUrls = arrayListOf<String>()

    init {
        downloadInfoList.forEach {
            downloadInfos[it.url] = it
        }
    }

    /**
     * 使用读写锁管理 DownloadInfo 的删除
     */
    private val lock = ReentrantReadWriteLock(true)

    private fun removeDownloadInfo(url: String): DownloadInfo? {
        lock.writeLock().lock()
        try {
            return downloadInfos.remove(url)
        } finally {
            lock.writeLock().unlock()
        }
    }

    private fun notifyIfAllDone() {
        if (downloadInfos.isEmpty()) {
            if (failedUrls.isEmpty()) {
                callback.onComplete(true, arrayListOf())
            } else {
                callback.onComplete(false, failedUrls)
            }
        }
    }

    @Synchronized
    fun onTaskComplete(url: String, filePath: String) {
        // Only the first result for a url is reported. A repeat finds nothing to remove and skips
        // the per-file callback and the group's.
        val downloadInfo = removeDownloadInfo(url)
        downloadInfo?.let {
            callback.onSingleComplete(url, filePath)
            // Once the result of the last url empties the map, onComplete reports success only if
            // no url failed.
            notifyIfAllDone()
        }
    }

    @Synchronized
    fun onTaskFail(url: String, errorCode: Int, errorInfo: String) {
        val downloadInfo = removeDownloadInfo(url)
        downloadInfo?.let {
            callback.onSingleFail(url, errorCode, errorInfo)
            failedUrls.add(url)
            notifyIfAllDone()
        }
    }

    /**
     * Progress for a url that is already finished or was never added is dropped.
     */
    fun onTaskProgress(url: String, progress: Int) {
        lock.readLock().lock()
        val downloadInfo = try {
            downloadInfos[url]
        } finally {
            lock.readLock().unlock()
        }
        downloadInfo?.let {
            callback.onSingleProgressChange(url, progress)
        }
    }
}
