package com.duowan.appupdatelib.listener

import android.content.Context
import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

/**
 * One update run as the checker, the dialogs and the downloader see it.
 */
interface IUpdateHelper {
    val context: Context?

    val netWorkService: INetWorkService?

    /** Reads the check4update answer: the entity, or null and why. */
    fun parseUpdateJson(json: String): Pair<UpdateEntity?, String>

    fun installUpdate(updateEntity: UpdateEntity, updateProxy: IUpdateHelper)

    fun startDownload(updateEntity: UpdateEntity, isSilent: Boolean = false)

    fun getApkFile(updateEntity: UpdateEntity): File?

    fun handleError(code: Int)

    fun setNextHelper(helper: IUpdateHelper)

    fun release()

    interface InstallCallback {
        fun onInstall()
    }
}
