/*
 * Starts the system package installer for a downloaded APK. createInstallIntent wraps the file in
 * a content URI from the app's "<package>.updateFileProvider" FileProvider.
 * installWithSystemIntent starts that intent and returns an error message, or null when no
 * exception occurs. installApk first checks the file's MD5 on a background coroutine through
 * ExecuteUtils, then moves to the main thread to run the callback and start the install.
 * installApkWithoutValid does the same on the calling thread without the check.
 */
package com.duowan.appupdatelib.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.logs.Logger
import java.io.File
import java.io.IOException

/**
 * 安装工具类
 */
object InstallUtils {

    const val TAG = "InstallUtils"

    private const val REQUEST_CODE_INSTALL = 999

    /**
     * Finishes and removes each task that ActivityManager.appTasks lists for this app.
     */
    fun finishAllTasks() {
        val activityManager = UpdateManager.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appTask in activityManager.appTasks) {
            appTask.finishAndRemoveTask()
        }
    }

    /**
     * 安装一个新应用或者更新现有应用
     */
    fun createInstallIntent(context: Context, appFile: File): Intent? {
        try {
            val install = Intent(Intent.ACTION_VIEW)
            install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The read grant lets the installer open the content URI, which it otherwise could not
            // read.
            install.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Throws IllegalArgumentException when the file lies outside the provider's configured
            // paths; the catch below then returns null.
            val uri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".updateFileProvider",
                appFile
            )
            install.setDataAndType(uri, "application/vnd.android.package-archive")
            return install
        } catch (e: Exception) {
            Logger.i(TAG, "获取安装的意图失败！ exception = ${e.message}")
            return null
        }
    }

    /**
     * 安装一个新应用或者更新现有应用
     *
     * @param context 上下文
     * @param appFile 更新文件存储路径
     */
    fun installWithSystemIntent(context: Context, appFile: File): String? {
        try {
            // A missing intent becomes this fixed message, so the caller has something to report.
            val install = createInstallIntent(context, appFile) ?: return "create install intent failed"
            val packageManager: PackageManager = context.packageManager
            val list: List<ResolveInfo> = packageManager.queryIntentActivities(install!!, 0)
            // When no activity handles the intent, nothing is started and null is still returned.
            if (list.isNotEmpty()) {
                if (context is Activity) {
                    // NEW_TASK is removed for an Activity because startActivityForResult with that
                    // flag would deliver a cancelled result immediately instead of waiting for the
                    // installer under request code 999.
                    install.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivityForResult(install, REQUEST_CODE_INSTALL)
                } else {
                    context.startActivity(install)
                }
            }
        } catch (e: Exception) {
            val msg = e.message
            Logger.i(TAG, "使用系统的意图进行apk安装失败！exception = ${e.message}")
            return msg
        }
        return null
    }

    fun installApk(
        updateEntity: UpdateEntity,
        file: File,
        callback: IUpdateHelper.InstallCallback? = null,
    ) {
        // The Handler is bound to the main looper, so the posted block, with the callback and
        // startActivity, runs on the UI thread whatever thread calls installApk.
        val mainHandler = Handler(Looper.getMainLooper())
        ExecuteUtils.execute {
            var md5 = ""
            try {
                md5 = MD5Utils.computeFileMd5(file)
            } catch (e: IOException) {
                Logger.i(TAG, "GetFileMD5String error ${e.message}")
            }
            val updateValidate = updateEntity.md5 == md5
            Logger.i(
                TAG, "UpdateService.isValidUpdateFile, update = $file, md5 same = $updateValidate"
            )
            // On a mismatch the file is deleted and reported with code 505; no install is started
            // and the callback is not invoked.
            if (!updateValidate) {
                var infoLog =
                    "installApk file = ${file.path}"
                Logger.i(TAG, infoLog)
                infoLog += " deleteResult:${file.delete()}"
                ResultReport.reportDownloadError(505, "$TAG $infoLog")
            }
            if (updateValidate) {
                mainHandler.post {
                    callback?.onInstall()
                    val installResult = installWithSystemIntent(UpdateManager.appContext, file)
                    if (!TextUtils.isEmpty(installResult)) {
                        ResultReport.reportInstallError("$TAG $installResult")
                    }
                }
            }
        }
    }

    /**
     * Runs synchronously on the calling thread; onInstall fires before the install attempt, even
     * when that attempt then fails.
     */
    fun installApkWithoutValid(
        file: File,
        callback: IUpdateHelper.InstallCallback? = null,
    ) {
        callback?.onInstall()
        val installResult = installWithSystemIntent(UpdateManager.appContext, file)
        if (!TextUtils.isEmpty(installResult)) {
            ResultReport.reportInstallError("installApkWithOutValid: $installResult")
        }
    }
}
