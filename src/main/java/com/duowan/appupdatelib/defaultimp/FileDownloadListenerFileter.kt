/*
 * Wraps another download listener: progress, start and error events pass straight through, and a
 * finished download is either forwarded as is or, for a delta update, first merged into a full
 * package. In the delta case the downloaded file is the patch. It is handed to YYPatchService
 * together with a base path and a target path. A one-shot broadcast receiver then waits for the
 * merge result, reports it through HiStat, and calls the wrapped listener with the merged target
 * file or with an error. The Context is held weakly so this object does not keep it alive.
 */
package com.duowan.appupdatelib.defaultimp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.hiido.HiStat
import com.duowan.appupdatelib.hiido.Stage
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.UpdatePref
import com.yy.hiidostatis.api.StatisContent
import com.yy.patch.YYPatchService
import java.io.File
import java.lang.ref.WeakReference

/**
 * 处理增量升级下载是否成功
 */
internal class FileDownloadListenerFileter(context: Context, private val updateEntity: UpdateEntity, private val downloadListener: IFileDownloadListener) : IFileDownloadListener {
    /**
     * Held weakly so a pending merge does not pin the Context; if it has been cleared, startPatch
     * receives null and no receiver is registered, so the wrapped listener hears nothing further.
     */
    private val contextRef: WeakReference<Context?>
    override fun onProgress(progress: Long, total: Long) {
        if (downloadListener != null) {
            downloadListener.onProgress(progress, total)
        }
    }

    override fun onDownloadSuccess(file: File, entity: UpdateEntity) {
        // urlMode 0 forwards the downloaded file unchanged and 1 starts a patch merge; any other
        // value ends here without calling the wrapped listener.
        if (entity.urlMode == 0) {
            if (downloadListener != null) {
                downloadListener.onDownloadSuccess(file, entity)
            }
        } else if (entity.urlMode == 1) {
            // Base and target both live in the update cache directory: the base path is built from
            // deltaFileName and the target from apkFileName, while the file just downloaded serves
            // as the patch.
            val baseFilePath = FileUtils.getDownloadApk(UpdatePref.instance().cacheDir, entity.deltaFileName).path
            val targetFile = FileUtils.getDownloadApk(UpdatePref.instance().cacheDir, entity.apkFileName)
            val targetFilePath = targetFile.path
            val deltaFilePath = file.path
            // Start of the merge timer; the receiver reports the elapsed milliseconds as the merge
            // time in both outcomes.
            val startTime = System.currentTimeMillis()
            YYPatchService.startPatch(contextRef.get(), baseFilePath, targetFilePath, deltaFilePath)
            val patchResultReceiver: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    // A broadcast without the result extra reads as -1 and so goes down the
                    // failure branch; only 0 counts as a successful merge.
                    val result = intent!!.getIntExtra(YYPatchService.EXTRA_RESULT, -1)
                    if (result == 0) {
                        //合并成功
                        try {
                            val map = StatisContent()
                            map.put(HiStat.mergeConsumeKey, System.currentTimeMillis() - startTime)
                            map.put(HiStat.ruleIdKey, entity.ruleId)
                            map.put(HiStat.targetVerKey, entity.targetVer)
                            map.put(HiStat.upgradeTypeKey, entity.urlMode)
                            map.put(HiStat.stateKey, 1)
                            map.put(HiStat.stageKey, Stage.stageInstalling)
                            HiStat.reportStat(map)
                        } catch (e: Exception) {
                            Logger.e("DefaultNetworkService", e)
                        }
                        // On success the wrapped listener receives the merged target file, not the
                        // patch that was downloaded.
                        downloadListener?.onDownloadSuccess(targetFile, entity)
                    } else {
                        //合并失败
                        try {
                            val map = StatisContent()
                            map.put(HiStat.mergeConsumeKey, System.currentTimeMillis() - startTime)
                            map.put(HiStat.ruleIdKey, entity.ruleId)
                            map.put(HiStat.targetVerKey, entity.targetVer)
                            map.put(HiStat.upgradeTypeKey, entity.urlMode)
                            map.put(HiStat.stateKey, 0)
                            map.put(HiStat.stageKey, Stage.stageInstalling)
                            map.put(HiStat.reasonKey, "合并失败")
                            HiStat.reportStat(map)
                        } catch (e: Exception) {
                            Logger.e("DefaultNetworkService", e)
                        }
                        downloadListener.onError(Exception("差分升级合并失败"))
                    }
                    // The receiver removes itself after the first result, so each startPatch call
                    // yields at most one callback to the wrapped listener.
                    contextRef.get()?.unregisterReceiver(this)
                }
            }
            // Only broadcasts for the patch action from senders holding the given permission reach
            // the receiver, and the null handler means onReceive runs on the main thread.
            contextRef.get()?.registerReceiver(patchResultReceiver, IntentFilter().apply { addAction(YYPatchService.ACTION_PATCH_BROADCAST) }, "com.yy.appupdate.permission.PATCH",null)

        }
    }

    override fun onError(throwable: Throwable) {
        if (downloadListener != null) {
            downloadListener.onError(throwable)
        }
    }

    override fun onStart() {
        if (downloadListener != null) {
            downloadListener.onStart()
        }
    }

    init {
        contextRef = WeakReference(context)
    }
}
