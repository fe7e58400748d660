/*
 * Transport behind the update SDK: three update-server queries answer through Callback with a code
 * and the body text. downloadFile reports through DownloadService's wrapper, and cancelRequests
 * drops pending requests.
 */
package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService
import java.io.File

/**
 * The update server's requests and the package download.
 */
interface INetWorkService {
    fun checkForUpdate(url: String, params: RequestEntity, callBack: Callback)

    fun checkIsForceUpdate(url: String, params: RequestEntity, callback: Callback)

    fun checkMarketPopup(url: String, entity: RequestEntity, callBack: Callback)

    fun downloadFile(updateEntity: UpdateEntity, callback: DownloadService.FileDownloadListenerWrapper)

    fun cancelRequests()

    interface Callback {
        fun onResponse(code: Int, result: String)

        fun onError(e: Throwable?)
    }

    /**
     * Progress of a download, ending either in the downloaded file or in an error.
     */
    interface DownloadCallback {
        fun onStart()

        fun onProgress(progress: Long, total: Long)

        fun onDownloaded(file: File)

        fun onError(t: Throwable)
    }
}
