/*
 * Download contract: downloadFile starts a task that reports through the callback, while cancel,
 * pause and continuing refer to an existing task by its URL.
 */
package tv.athena.live.beauty.core.api

import tv.athena.live.beauty.core.api.bean.BeautyDownLoadInfo

interface IFileDownloadProvider {
    /**
     * 下载文件
     */
    fun downloadFile(info: BeautyDownLoadInfo, callback: IDownLoadCallback)

    fun cancel(url: String)
    
    fun continuing(url: String, callback: IDownLoadCallback)

    fun pause(url: String)
}
