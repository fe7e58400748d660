package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

/**
 * Stages of one package download, as told to the app.
 */
interface IFileDownloadListener {
    fun onStart()

    fun onProgress(progress: Long, total: Long)

    fun onDownloadSuccess(file: File, updateEntity: UpdateEntity)

    fun onError(throwable: Throwable)
}
