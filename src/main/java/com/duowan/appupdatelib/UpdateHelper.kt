package com.duowan.appupdatelib

import android.content.Context
import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.builder.UpdateInitBuilder
import com.duowan.appupdatelib.defaultimp.DefaultDownloader
import com.duowan.appupdatelib.defaultimp.DefaultUpdateChecker
import com.duowan.appupdatelib.defaultimp.FileDownloadListenerFileter
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.listener.IUpdateChecker
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.listener.IUpdateDownloader
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.CommonUtils
import com.duowan.appupdatelib.utils.FileUtils
import com.duowan.appupdatelib.utils.UpdatePref
import com.duowan.appupdatelib.utils.UriProvider
import org.json.JSONObject
import java.io.File

/**
 * One update run, set up by [UpdateInitBuilder]: asks the update server (check4update), reads the
 * package's config XML, shows the builder's dialog, downloads through the bound DownloadService
 * (a diff package is merged by YYPatchService) and hands the file to the download listener.
 */
class UpdateHelper(private val builder: UpdateInitBuilder) : IUpdateHelper {

    companion object {
        private const val TAG = "UpdateHelper"

        /** checkUpdate type of a check the user asked for; 0 is an automatic check. */
        const val TYPE_MANUAL = 1
    }

    private val checker: IUpdateChecker = DefaultUpdateChecker()
    private val downloader: IUpdateDownloader = DefaultDownloader()
    private var checkType = 0

    override val context: Context?
        get() = builder.context

    override val netWorkService: INetWorkService?
        get() = builder.networkService

    fun getDownloadListener(): IFileDownloadListener = builder.downloadListener

    fun getUpdateDialog(): IUpdateDialog = builder.updateDialog

    /**
     * Asks the update server whether a newer version exists. [type] 1 is a check the user asked
     * for, 0 an automatic one; the dialog shown for a new version follows it.
     */
    fun checkUpdate(type: Int) {
        checkType = type
        UpdatePref.instance().setCacheDir(builder.downloadDir)
        builder.checkListener.onCheckStarted()
        val url = UriProvider.check4updateUrl(builder.appId)
        Logger.i(TAG, "checkUpdate type:$type url:$url")
        checker.checkUpdate(url, buildRequestEntity(type), this)
    }

    /**
     * Goes on with a package the app already knows (url and md5), without asking the server.
     */
    fun updateWithEntity(type: Int, updateEntity: UpdateEntity) {
        checkType = type
        UpdatePref.instance().setCacheDir(builder.downloadDir)
        installUpdate(updateEntity, this)
    }

    private fun buildRequestEntity(type: Int) = RequestEntity().apply {
        appId = builder.appId
        appKey = builder.appKey
        sourceVersion = builder.appVersion
        manual = type
        uid = builder.uid
        hdId = builder.hdid
        yyNo = builder.yyNo
        channel = builder.channel
        ispType = builder.ispType
        netType = builder.netType
        osVersion = builder.osVersion
        country = builder.appCode
        flavor = builder.appName
        extraJson = UpdateManager.extraJson
    }

    /**
     * Reads the check4update answer {"code":0,"data":{...}}. Without code 0 or data, the entity is
     * null and the second value says why.
     */
    override fun parseUpdateJson(json: String): Pair<UpdateEntity?, String> {
        return try {
            val root = JSONObject(json)
            val code = root.optInt("code", -1)
            val data = root.optJSONObject("data")
            if (code != 0 || data == null) {
                Pair(null, "parseUpdateJson code:$code data:$data")
            } else {
                val entity = UpdateEntity().apply {
                    ruleId = data.optInt("ruleId")
                    targetVer = data.optString("targetVersion")
                    isForce = data.optBoolean("isForce")
                    description = data.optString("description")
                    releaseNote = data.optString("releaseNote")
                    urlMode = data.optInt("urlMode")
                    diffUrl = data.optString("diffUrl").takeIf { it.isNotEmpty() }
                    deltaUrl = data.optString("deltaUrl")
                    sourceVer = builder.appVersion
                    data.optString("configPath").takeIf { it.isNotEmpty() }?.let { setConfigPath(it) }
                    val cdns = data.optJSONArray("cdnList")
                    cdnList = if (cdns == null) emptyList() else List(cdns.length()) { cdns.optString(it) }
                }
                Pair(entity, "")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "parseUpdateJson", e)
            Pair(null, "parseUpdateJson ex:${e.message}")
        }
    }

    /**
     * A newer version is known: a package already downloaded is offered for install, a forced
     * update starts downloading, otherwise the dialog of the check's type is shown (on the main
     * thread; the checker answers on a network thread).
     */
    override fun installUpdate(updateEntity: UpdateEntity, updateProxy: IUpdateHelper) {
        updateEntity.networkService = netWorkService
        UpdatePref.instance().saveUpdateInfo(updateEntity)
        UpdatePref.instance().setUpgradeType(updateEntity.urlMode)
        val apk = getApkFile(updateEntity)
        val valid = apk != null && FileUtils.isValidUpdateFile(updateEntity, apk)
        CommonUtils.runOnMainThread { showFound(updateEntity, updateProxy, apk, valid) }
    }

    private fun showFound(updateEntity: UpdateEntity, updateProxy: IUpdateHelper, apk: File?, valid: Boolean) {
        builder.checkListener.onCheckCompleted()
        val dialog = builder.updateDialog
        when {
            apk != null -> dialog.fileExsitsPrompt(updateEntity, apk, valid)
            updateEntity.isForce -> dialog.showInstallDialog(updateEntity, updateProxy)
            checkType == TYPE_MANUAL -> dialog.showUpdateDialog(updateEntity, updateProxy)
            else -> dialog.showForceUpdateDialog(updateEntity, updateProxy)
        }
    }

    override fun startDownload(updateEntity: UpdateEntity, isSilent: Boolean) {
        if (downloader.isDownloading()) {
            builder.updateDialog.showDownloadingToast(this)
            return
        }
        val ctx = context ?: return
        updateEntity.isSilentDownload = isSilent
        updateEntity.networkService = netWorkService
        Logger.i(TAG, "startDownload $updateEntity")
        downloader.startDownload(updateEntity, FileDownloadListenerFileter(ctx, updateEntity, builder.downloadListener))
    }

    /**
     * The whole package of this version when it is on disk already, else null.
     */
    override fun getApkFile(updateEntity: UpdateEntity): File? {
        val file = FileUtils.getDownloadApk(UpdatePref.instance().cacheDir, updateEntity.apkFileName)
        return if (updateEntity.apkFileName.isNotEmpty() && file.exists()) file else null
    }

    override fun handleError(code: Int) {
        Logger.i(TAG, "handleError code:$code")
        CommonUtils.runOnMainThread {
            builder.checkListener.onCheckFailed(code)
            builder.updateDialog.showNoUpdateDialog(this)
        }
    }

    /**
     * Called by the checker when a check ends without a version to offer.
     */
    override fun setNextHelper(helper: IUpdateHelper) {
        CommonUtils.runOnMainThread { builder.checkListener.onCheckFailed(-1) }
    }

    override fun release() {
        CommonUtils.runOnMainThread { builder.updateDialog.dismissDialog(this) }
    }
}
