/*
 * Provides the Android UI for the update flow: update prompts, a no-update notice, a downloading
 * toast and a progress dialog. Before showing anything, each UI method checks that the helper's
 * context is a live Activity; otherwise it shows nothing but still writes its log line. The
 * prompts start downloads through the helper, and the result reports record when a dialog is
 * shown, when download is chosen and when the dialog is cancelled. Download completion needs no
 * context and goes straight to the install utilities, with or without the signature check.
 */
package com.duowan.appupdatelib.defaultimp

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.widget.Toast
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.InstallUtils
import com.duowan.appupdatelib.utils.ResultReport
import java.io.File

class DefaultUpdateDialog : IUpdateDialog {
    companion object {
        const val logTag = "DefaultUpdateRemind"
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must press a button.
     * The positive button starts the download and reports it; the negative button only reports the
     * cancellation.
     */
    override fun showUpdateDialog(updateEntity: UpdateEntity, updateProxy: IUpdateHelper) {
        if (isContextAlive(updateProxy.context)) {
            val builder = AlertDialog.Builder(updateProxy.context)
            builder.setMessage(updateEntity.description)
            builder.setCancelable(false)
            builder.setPositiveButton("立即下载") { dialogInterface: DialogInterface, i: Int ->
                updateProxy.startDownload(updateEntity)
                ResultReport.reportDownloadNow()
                Logger.i(logTag, "showManualUpdateDialog: download ")
                dialogInterface.dismiss()
            }
            builder.setNegativeButton("以后再说") { dialogInterface: DialogInterface, i: Int ->
                ResultReport.reportCancelDialog()
                dialogInterface.dismiss()
            }
            builder.create().show()
            // The pop report is reached only when the dialog was actually shown; the log line
            // below runs either way.
            ResultReport.reportPopDialog()
        }

        Logger.i(logTag, "showManualUpdateDialog: show ")
    }

    /**
     * This matches showUpdateDialog except that startDownload gets true as its second argument.
     * The negative button still just dismisses, so this dialog can be declined too.
     */
    override fun showForceUpdateDialog(updateEntity: UpdateEntity, updateProxy: IUpdateHelper) {

        if (isContextAlive(updateProxy.context)) {
            val builder = AlertDialog.Builder(updateProxy.context)
            builder.setMessage(updateEntity.description)
            builder.setCancelable(false)
            builder.setPositiveButton("立即下载") { dialogInterface: DialogInterface, i: Int ->
                updateProxy.startDownload(updateEntity , true)
                ResultReport.reportDownloadNow()
                Logger.i(logTag, "showAutoUpdateDialog: download ")
                dialogInterface.dismiss()
            }
            builder.setNegativeButton("以后再说") { dialogInterface: DialogInterface, i: Int ->
                ResultReport.reportCancelDialog()
                dialogInterface.dismiss()
            }
            builder.create().show()
            ResultReport.reportPopDialog()
        }
        Logger.i(logTag, "showAutoUpdateDialog: show ")
    }

    /**
     * When needCheckSignature is true, installApk gets both the entity and the file; otherwise
     * installApkWithoutValid gets only the file.
     */
    override fun showDownloadComplete(updateEntity: UpdateEntity, file: File, needCheckSignature: Boolean) {
        if (needCheckSignature) {
            InstallUtils.installApk(updateEntity, file)
        } else {
            InstallUtils.installApkWithoutValid(file)
        }
    }

    override fun showNoUpdateDialog(updateProxy: IUpdateHelper) {
        if (isContextAlive(updateProxy.context)) {
            val builder = AlertDialog.Builder(updateProxy.context)
            builder.setMessage("未检测到新版本")
            // Unlike the update prompts, this notice can be dismissed with back or an outside tap.
            builder.setCancelable(true)
            builder.setPositiveButton("确定") { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
            }
            builder.create().show()
            ResultReport.reportPopDialog()
        }

        Logger.i(logTag, "showNoUpdateDialog: show ")
    }

    override fun showDownloadingToast(updateProxy: IUpdateHelper) {
        if (!isContextAlive(updateProxy.context)) {
            return
        }
        Toast.makeText(updateProxy.context, "新版本正在下载", Toast.LENGTH_SHORT).show()
    }

    override fun showInstallDialog(updateEntity: UpdateEntity, updateProxy: IUpdateHelper) {
        if (isContextAlive(updateProxy.context)) {
            // The dialog is not indeterminate and cannot be cancelled. The returned instance is
            // not stored by this class.
            ProgressDialog.show(updateProxy.context, "更新中", "正在更新", false, false)
            ResultReport.reportPopDialog()
            // The download starts as soon as the dialog appears, with no user choice.
            updateProxy.startDownload(updateEntity)
        }

        Logger.i(logTag, "showForceDialog: show ")
    }

    /**
     * Only logs the message; nothing is shown to the user.
     */
    override fun showMessage(errorMsg: String) {
        Logger.i(logTag, "showGoAppStoreUpdateDialog $errorMsg")
    }

    /**
     * Returns true only for an Activity that is neither finishing nor destroyed; any other
     * Context, including null or an application context, gives false. Activity.isDestroyed exists
     * from API 17, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun isContextAlive(mContext: Context?): Boolean {
        if (mContext is Activity) {
            mContext.run {
                if (this.isFinishing) {
                    Logger.w(logTag, "activity is finishing")
                    return false
                } else if (this.isDestroyed) {
                    Logger.w(logTag, "activity is isDestroyed")
                    return false
                }
                return true
            }
        } else {
            Logger.w(logTag, "mContext ==> $mContext")
            return false
        }
    }

}
