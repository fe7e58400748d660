/*
 * Handles the result broadcast of a patch merge and finishes the download flow either way. It
 * reports to HiStat the merge time, rule, target version and upgrade type. A result of 0 then
 * hands the task's apk to the download listener. Any other result notifies the listener of an
 * error, deletes the patch and both apk files, sets the upgrade type to 0 in memory and in
 * UpdatePref, and starts UpdateHelper.execute again with the same paths. The receiver unregisters
 * itself after one broadcast.
 */
package com.duowan.appupdatelib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.duowan.appupdatelib.hiido.HiStat
import com.duowan.appupdatelib.hiido.Stage
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.UpdatePref
import com.yy.hiidostatis.api.StatisContent
import com.yy.patch.YYPatchService
import java.io.File

/**
 * startTime must be a System.currentTimeMillis value taken when the merge began; a start of 1000
 * and a broadcast at 4500 report a merge time of 3500 ms.
 */
class DownloadBroadcastReceiver(outerRunnable: MergeRunnable, startTime: Long) : BroadcastReceiver(){

    private val startTime:Long
    private val outerRunnable = outerRunnable

    init {
        this.startTime = startTime
    }

    override fun onReceive(context: Context, intent: Intent?) {

        Logger.i("UpdateHelper", "broadcastReceiver onReceive")

        // A null intent throws here; a missing result extra reads as -1 and so takes the failure
        // path.
        val result = intent!!.getIntExtra(YYPatchService.EXTRA_RESULT, -1)
        if (result == 0) {

            // Stat errors are caught so that a failed report doesn't stop the listener call below.
            try {
                val stat = StatisContent()
                stat.put(HiStat.getMergeConsumeKey(), System.currentTimeMillis() - startTime)
                stat.put(HiStat.getRuleIdKey(), outerRunnable.downloadTask.manager.getRuleId())
                stat.put(HiStat.getTargetVerKey(), outerRunnable.downloadTask.manager.getTargetVer())
                stat.put(HiStat.getUpgradeTypeKey(), outerRunnable.downloadTask.manager.getUpgradeType())
                stat.put(HiStat.getStateKey(), 1)
                stat.put(HiStat.getStageKey(), Stage.getStageMerge())
                HiStat.reportStat(stat)
            } catch (e: Exception) {
                Logger.e("DefaultNetworkService", e)
            }

            outerRunnable.downloadTask.helper.getDownloadListener().onDownloadSuccess(outerRunnable.downloadTask.apkFile, outerRunnable.downloadTask.manager)
        } else {
            try {
                val stat = StatisContent()
                stat.put(HiStat.getMergeConsumeKey(), System.currentTimeMillis() - startTime)
                stat.put(HiStat.getRuleIdKey(), outerRunnable.downloadTask.manager.getRuleId())
                stat.put(HiStat.getTargetVerKey(), outerRunnable.downloadTask.manager.getTargetVer())
                stat.put(HiStat.getUpgradeTypeKey(), outerRunnable.downloadTask.manager.getUpgradeType())
                stat.put(HiStat.getStateKey(), 0)
                stat.put(HiStat.getStageKey(), Stage.getStageMerge())
                stat.put(HiStat.getReasonKey(), "合并失败")
                HiStat.reportStat(stat)
            } catch (e: Exception) {
                Logger.e("DefaultNetworkService", e)
            }

            outerRunnable.downloadTask.helper.getDownloadListener().onError(Exception("差分升级合并失败"))

            try {
                File(outerRunnable.downloadTask.patchFilePath).delete()
                outerRunnable.downloadTask.apkFile.delete()
                outerRunnable.apkFile.delete()
            } catch(ex: Exception) {
            }

            // UpdateManager counts only type 1 as a diff upgrade, so setting 0 makes a later
            // success report count as a plain upgrade.
            outerRunnable.downloadTask.manager.setUpgradeType(0)
            UpdatePref.instance().setUpgradeType(0)

            UpdateHelper.execute(outerRunnable.downloadTask.helper, outerRunnable.downloadTask.manager,
                outerRunnable.downloadTask.downloadPath, outerRunnable.downloadTask.destDir)
        }

        // Runs on both paths; unregisterReceiver throws IllegalArgumentException if the receiver
        // isn't registered on this context.
        outerRunnable.downloadTask.helper.getContext().unregisterReceiver(this)
    }
}
