/*
 * UpdateHelper tests isDownloading before startDownload and shows a toast instead of starting a
 * second download.
 */
package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.UpdateEntity

interface IUpdateDownloader {
    fun startDownload(updateEntity: UpdateEntity, downloadListener: IFileDownloadListener?)

    fun isDownloading(): Boolean

    fun cancel()

    fun destroy()
}
