/*
 * Runs in-app upgrades through the appupdatelib UpdateManager. Each public check first configures
 * the SDK once, then gets the device hdid, either from the cached field or from HiidoSDK and
 * re-posted to the main thread. It then builds a one-shot updater: dialog callbacks decide whether
 * to open the upgrade popup, and download callbacks push progress, completion or errors into it.
 * The global UpgradeStatus.isUpgrading flag blocks new checks during a download, mCurUpgradeDialog
 * allows one popup at a time, and updateHelper/mDownFile outlive a popup closed mid-download so
 * the APK can still be offered. resetUpgradeStatus and onDestroy clear that state.
 */
package com.yy.mobile.gc.upgrade

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IUpdateDialog
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.utils.InstallUtils
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import com.garvato.core.utils.CommonParamUtil
import java.io.File
import java.io.IOException
import org.json.JSONObject
import tv.athena.util.DeviceUtils

/**
 * One instance holds the state for every check and download flow; each builder created below
 * closes over the same fields, so a later flow's callbacks read and overwrite what an earlier one
 * left behind.
 */
internal class DefaultUpgradeStrategy : UpgradeStrategy {

    companion object {
        private const val TAG = "DefaultUpgradeStrategy"
        private const val SP_KEY_FROM_ME = "sp_key_upgrade_dialog_from_me"
        private const val DOWNLOAD_DIR_NAME = "download"
        /**
         * Relative "upgrade/download" path built with the platform separator; the three check
         * paths pass it to setDownloadDir, while downloadUpdate makes no setDownloadDir call.
         */
        private val DOWNLOAD_PATH = "upgrade" + File.separator + DOWNLOAD_DIR_NAME
    }

    /**
     * Helper of the update whose popup was last opened. It is set in showUpgradeDialog, kept when
     * the popup closes in DOWNING state and cleared on any other reset. A non-null value is what
     * lets onNormalDownloadComplete re-open the popup after the download finishes in the
     * background.
     */
    private var updateHelper: IUpdateHelper? = null
    /**
     * Handed to the popup as its force flag when it is created. Only the force path's
     * showInstallDialog sets it true, and dealNormalUpgradeTask sets it false, so the popup's mode
     * follows whichever of the two ran last.
     */
    private var forceUpgrade: Boolean = false

    /**
     * At most one popup exists: realShowUpgradeDialog does nothing while this is non-null, and
     * resetUpgradeStatus, reached from the popup's dismissListener, sets it back to null.
     */
    private var mCurUpgradeDialog: UpgradeApkPopupComponent? = null
    /**
     * APK to install. Download success, fileExsitsPrompt and showUpgradeDialog write it; the
     * confirm listener's DOWNLOAD_FINISH branch and the completion paths read it; resets clear it.
     */
    private var mDownFile: File? = null
    /**
     * Last percentage pushed to the popup, used to drop repeated progress callbacks; every
     * download listener in this class shares it.
     */
    private var mDownloadProgress: Int = 0

    /**
     * Volatile so a check on one thread sees the true written by init() on another; init() also
     * returns early once it is true.
     */
    @Volatile
    private var initialized = false
    /**
     * Cached device id, where empty means not fetched. Only the force-check and new-version paths
     * write the id HiidoSDK returns here, so a normal check with an empty cache asks HiidoSDK
     * again.
     */
    private var hdid: String = ""

    /**
     * 检查强制升级
     * 检测升级，不是只检测强制升级。
     */
    override fun checkUpdateWithListener(activity: Activity, listener: CheckUpdateListener?) {
        // Lazy setup, so a check works without an earlier init() call; init() gives UpdateManager
        // the app id, version, channel and other request parameters.
        if (!initialized) {
            MLog.logInfo(TAG, "init sdk when checkForceUpgrade")
            init()
        }

        // onStart of any download sets this flag; returning here keeps a second check from opening
        // another popup or download, and the listener is not called in that case.
        if (UpgradeStatus.isUpgrading) {
            MLog.logInfo(TAG, "checkForceUpgrade isUpgrading:${UpgradeStatus.isUpgrading} activity:$activity")
            return
        } else {
            MLog.logInfo(TAG, "checkForceUpgrade isUpgrading:${UpgradeStatus.isUpgrading} activity:$activity")
        }
       // With a cached hdid the check runs at once on the calling thread. Otherwise
       // postCheckForceUpgrade receives the id from HiidoSDK, stores it and runs the check on the
       // main thread.
       if (hdid.isNotEmpty()) {
           realCheckForceUpgrade(hdid, activity, listener)
       } else {
           HiidoSDK.instance().getHdid(activity) { postCheckForceUpgrade(activity, listener, it) }
       }
    }


    /**
     * 检查常规升级
     */
    override fun checkUpdate(type: Int, activity: Activity, checkSource: UpgradeStrategy.CheckSource, listener: CheckUpdateListener?) {
        // Same lazy setup as checkUpdateWithListener.
        if (!initialized) {
            MLog.logInfo(TAG, "init sdk when checkNormalUpgrade")
            init()
        }

        // While a download runs this returns without touching the listener, so the caller gets no
        // onCheckUpdate.
        if (UpgradeStatus.isUpgrading) {
            MLog.logInfo(TAG, "checkNormalUpgrade#isUpgrading:${UpgradeStatus.isUpgrading} from:${checkSource.name} activity:$activity")
            return
        } else
            MLog.logInfo(TAG, "checkNormalUpgrade#isUpgrading:${UpgradeStatus.isUpgrading} from:${checkSource.name} activity:$activity")

        // On this path the id from HiidoSDK goes straight into the check and is not written to the
        // hdid field.
        if (hdid.isNotEmpty()) {
            realCheckNormalUpgrade(hdid, activity, type, checkSource, listener)
        } else {
            HiidoSDK.instance().getHdid(activity) { postCheckNormalUpgrade(activity, type, checkSource, listener, it) }
        }
    }

    /**
     * Re-posts through YYTaskExecutor.postToMainThread so the check does not run inside the HiidoSDK
     * callback.
     */
    private fun postCheckNormalUpgrade(activity: Activity, type: Int, checkSource: UpgradeStrategy.CheckSource, listener: CheckUpdateListener?, it: String) {
        YYTaskExecutor.postToMainThread { realCheckNormalUpgrade(it, activity, type, checkSource, listener) }
    }

    /**
     * 检查新版本
     */
    override fun checkUpdateWithResult(activity: Activity, onCheckResult: (Boolean, String) -> Unit) {
        // Unlike the other two checks this one ignores UpgradeStatus.isUpgrading, so it can run
        // during a download; it only reports whether a newer version exists.
        if (!initialized) {
            MLog.logInfo(TAG, "init sdk when checkNewVersion")
            init()
        }

        // The HiidoSDK branch stores the fetched id through setHdidAndCheckNewVersion before
        // checking.
        if (hdid.isNotEmpty()) {
            realCheckNewVersion(hdid, activity, onCheckResult)
        } else {
            HiidoSDK.instance().getHdid(activity) { postCheckNewVersionWithHdid(activity, onCheckResult, it) }
        }
    }

    /**
     * Moves the continuation out of the HiidoSDK callback so the check and its dialog callbacks
     * start on the main thread.
     */
    private fun postCheckNewVersionWithHdid(activity: Activity, onCheckResult: (Boolean, String) -> Unit, it: String) {
        YYTaskExecutor.postToMainThread { checkNewVersionWithHdid(activity, onCheckResult, it) }
    }

    /**
     * Starts from an UpdateEntity the caller already has and passes it to updateWithEntity instead
     * of asking the server, using the same popup and install helpers as the check paths.
     */
    @Throws(IOException::class)
    override fun downloadUpdate(activity: Activity, updateEntity: UpdateEntity) {
        // The uid is attached only for a logged-in user; an anonymous request sets none from here.
        if (LoginUtil.isLoggedIn()) {
            val uid = "${LoginUtil.getLoggedUid()}"
            UpdateManager.setUid(uid)
        }
        MLog.logInfo(TAG, "upgradeByEntityInfo: $updateEntity")
        UpdateManager.createBuilder(activity)
                .setFileDownloadListener(object : IFileDownloadListener {

                    override fun onStart() {
                        MLog.logInfo(TAG, "upgradeByEntityInfo#onStart")
                        UpgradeStatus.isUpgrading = true
                        onDownloadStart()
                    }

                    override fun onProgress(progress: Long, total: Long) {
                        // Whole percentage by float division, for example 512 of 2048 bytes gives
                        // 0.25 * 100 = 25.
                        val curProgress = ((progress.toFloat() / total) * 100).toInt()
                        // 进度有变化时才刷新
                        if (curProgress == 0 || mDownloadProgress != curProgress) {
                            // 0 always passes the test above, so each 0% callback refreshes the
                            // popup; any other value refreshes only when it changes, so 25, 25, 26
                            // gives two refreshes.
                            mDownloadProgress = curProgress
                            updateDownloadProgress(curProgress)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        MLog.logErrorWithThrowable(TAG, "upgradeByEntityInfo#onError：", throwable)
                        // Clearing the flag lets a later check run; the popup is dismissed only if
                        // it is showing or pending.
                        UpgradeStatus.isUpgrading = false
                        dismissUpgradeDialog()
                    }

                    override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {
                        MLog.logInfo(TAG, "upgradeByEntityInfo#onCompleted")
                        mDownFile = file
                        // onNormalDownloadComplete then chooses between finishing the open popup,
                        // a silent install, or re-opening the popup on the current activity.
                        onNormalDownloadComplete(updateEntity)
                    }
                })
                .setUpdateDialog(object : IUpdateDialog {

                    override fun showUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        //手动检测成功弹窗
                        MLog.logInfo(TAG, "upgradeByEntityInfo#showManualUpdateDialog")
                        // A manual-check result from this builder is treated like a check from ME
                        // and opens the normal, non-forced popup.
                        dealNormalUpgradeTask( updateHelper, updateInfo, UpgradeStrategy.CheckSource.ME)
                    }

                    // Only logs; this builder opens no popup for this callback.
                    override fun showForceUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        // 自动检测成功弹窗
                        MLog.logInfo(TAG, "upgradeByEntityInfo#showAutoUpdateDialog: ")
                    }

                    override fun showNoUpdateDialog(updateHelper: IUpdateHelper) {
                        //无更新弹窗
                        MLog.logInfo(TAG, "upgradeByEntityInfo#showNoUpdateDialog")
                        // NONE is not DOWNING, so isUpgrading, mDownFile, updateHelper and the
                        // popup reference are all cleared.
                        resetUpgradeStatus(DownStatus.NONE)
                    }

                    override fun showMessage(msg: String) {
                        TODO("Not yet implemented")
                    }

                    override fun showInstallDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        // Only logs; no popup or install follows from this callback here.
                        MLog.logInfo(TAG, "upgradeByEntityInfo#showForceDialog skip")
                    }

                    override fun dismissDialog(updateHelper: IUpdateHelper) {
                    }

                    override fun fileExsitsPrompt(updateInfo: UpdateEntity, file: File, result: Boolean) {
                        //文件已下载
                        MLog.logInfo(TAG, "upgradeByEntityInfo#fileExsitsPrompt isValid: $result")
                        if (!result) { // 文件存在但Hash信息不可信任
                            // discardUnverifiedApk deletes the file, clears mDownFile and
                            // isUpgrading and closes the popup, so nothing is installed and the
                            // next check starts over.
                            discardUnverifiedApk(file)
                            return
                        }
                        // 文件存在且Hash可信任
                        mDownFile = file
                        // Installation starts before the popup is touched. The popup then moves to
                        // its completed state, or, when none is showing, DOWNLOAD_FINISH resets
                        // all upgrade state.
                        InstallUtils.installApk(updateInfo, file)

                        if (mCurUpgradeDialog != null && mCurUpgradeDialog!!.isShowingOrPending) {
                            mCurUpgradeDialog!!.onDownloadComplete()
                        } else {
                            resetUpgradeStatus(DownStatus.DOWNLOAD_FINISH)
                        }
                    }
                })
                .build()
                .updateWithEntity(1, updateEntity)
    }

    /**
     * 初始化AppUpdate
     */
    override fun init() {
        // Repeated calls are no-ops. The flag is set only after the UpdateManager chain returns,
        // so an exception in it leaves the flag false and a later call tries again.
        if (initialized) {
            return
        }

        val context = BasicConfig.getInstance().appContext
        val isDebugEnv = BasicConfig.getInstance().isDebuggable
        val appVersion = VersionUtil.getLocalVer(context).getVersionName(context)
        val appChannel = AppMetaDataUtil.getChannel(context)

        // The ABI type serves as the flavor and is logged as both flavor and extend.
        val packageApk = BasicConfig.getInstance().abiType
        val flavor = packageApk

        val appId = AppId.getAppLabel()
        val isLogined = LoginUtil.isLoggedIn()
        MLog.logInfo(TAG, "init config: isDebugEnv:$isDebugEnv, version:$appVersion, appid:$appId" +
                ",isLogined:$isLogined" +
                ", channel:$appChannel" +
                ",packageAbi=$packageApk" +
                ",flavor=$flavor" +
                ",extend=$flavor")
        // Global UpdateManager settings shared by every builder made later: continued downloads,
        // 20 retries, Wi-Fi-only downloads and auto-install off, since this class calls
        // InstallUtils itself. The platform id is the JSON from buildExtJson.
        UpdateManager.setAppId(appId)
                .setSourceVersion(appVersion)
                .setUseContinueDownload(true)
                .setTestEnv(isDebugEnv)
                .setChannel(appChannel)
                .setFlavor(flavor)
                .setOsVersion(DeviceUtils.getOSVersion())
                .setPlatformId(buildExtJson())
                .setRetryTimes(20)
                .setWifiOnly(true)
                .setLogger(UpgradeLogger())
                .setAutoInstall(false)
                .checkUpdateSuccess(context)
        initialized = true
    }

    override fun onCreate() {
        MLog.logInfo(TAG, "onCreate")
    }

    /**
     * Drops the popup, file and helper references and clears the global flag, so later checks are
     * not blocked by a download this instance started.
     */
    override fun onDestroy() {
        MLog.logInfo(TAG, "onDestroy")
        mCurUpgradeDialog = null
        mDownFile = null
        updateHelper = null
        UpgradeStatus.isUpgrading = false
    }

    /**
     * Check with checkUpdate(0). showInstallDialog opens the popup in forced mode.
     * showForceUpdateDialog opens the normal popup only for non-force entities. Manual and
     * no-update results notify the listener and clear the flag. A finished download installs
     * straight away.
     */
    private fun realCheckForceUpgrade(hdid: String, activity: Activity, listener: CheckUpdateListener?) {
        // hdid and uid go into global UpdateManager state before the builder is made, so this
        // request carries them.
        UpdateManager.setHdId(hdid)
        if (LoginUtil.isLoggedIn()) {
            val uid = "${LoginUtil.getLoggedUid()}"
            UpdateManager.setUid(uid)
        }

        MLog.logInfo(TAG, "realCheckForceUpgrade hdid:$hdid")

        UpdateManager.createBuilder(activity)
                .setDownloadDir(DOWNLOAD_PATH)
                .setFileDownloadListener(object : IFileDownloadListener {

                    override fun onStart() {
                        MLog.logInfo(TAG, "checkForceUpgrade#onStart")
                        UpgradeStatus.isUpgrading = true
                        onDownloadStart()
                    }

                    override fun onProgress(progress: Long, total: Long) {
                        val curProgress = ((progress.toFloat() / total) * 100).toInt()
                        if (curProgress == 0 || mDownloadProgress != curProgress) {
                            mDownloadProgress = curProgress
                            MLog.logInfo(TAG, "realCheckForceUpgrade#下载进度:$mDownloadProgress")
                            updateDownloadProgress(curProgress)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        MLog.logErrorWithThrowable(TAG, "realCheckForceUpgrade#onError:", throwable)
                        UpgradeStatus.isUpgrading = false
                        dismissUpgradeDialog()
                    }

                    // Unlike the normal path, completion installs at once whether or not the popup
                    // is open, then clears isUpgrading but keeps mCurUpgradeDialog and mDownFile.
                    override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {
                        MLog.logInfo(TAG, "realCheckForceUpgrade#onCompleted")
                        mDownFile = file
                        mCurUpgradeDialog?.onDownloadComplete()
                        installDownloadApk(updateEntity, mDownFile)
                        UpgradeStatus.isUpgrading = false

                    }

                })
                .setUpdateDialog(object : IUpdateDialog {
                    override fun showUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        // 手动检测成功弹框
                        MLog.logInfo(TAG, "realCheckForceUpgrade#showManualUpdateDialog skip")
                        // The listener hears only about manual and no-update results, never about
                        // a popup being shown.
                        listener?.onCheckUpdate()
                        UpgradeStatus.isUpgrading = false
                    }

                    override fun showForceUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        // 自动检测成功弹框
                        MLog.logInfo(TAG, "realCheckForceUpgrade#showAutoUpdateDialog IsForce:${updateInfo.isForce}")
                        // For a force entity this callback does nothing.
                        if (!updateInfo.isForce){
                            dealNormalUpgradeTask(updateHelper, updateInfo, UpgradeStrategy.CheckSource.HOME)
                        }
                    }

                    override fun showNoUpdateDialog(updateHelper: IUpdateHelper) {
                        // 无更新弹框
                        MLog.logInfo(TAG, "realCheckForceUpgrade#showNoUpdateDialog skip")
                        listener?.onCheckUpdate()
                        UpgradeStatus.isUpgrading = false
                        // resetUpgradeStatus(NONE) also drops the file, helper and popup
                        // reference.
                        resetUpgradeStatus(DownStatus.NONE)
                    }

                    override fun showMessage(message: String) {
                        TODO("Not yet implemented")
                    }

                    override fun showInstallDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        MLog.logInfo(TAG, "realCheckForceUpgrade#showForceDialog")
                        // Must come before showUpgradeDialog, because realShowUpgradeDialog reads
                        // forceUpgrade when it builds the popup; UpgradeStatus also records the
                        // force state.
                        forceUpgrade = true
                        UpgradeStatus.setForceUpdate(true)
                        showUpgradeDialog(updateHelper, updateInfo)
                    }

                    override fun dismissDialog(updateHelper: IUpdateHelper) {
                    }

                    override fun fileExsitsPrompt(updateInfo: UpdateEntity, file: File, result: Boolean) {
                        MLog.logInfo(TAG, "realCheckForceUpgrade#fileExsitsPrompt isValid: $result")
                        if (!result) { // 文件存在但Hash信息不可信任
                            discardUnverifiedApk(file)
                            return
                        }
                        // 文件存在且Hash可信任
                        mDownFile = file
                        InstallUtils.installApk(updateInfo, file)

                        // With no popup the ?. call is skipped and no state is reset, unlike the
                        // matching callbacks of the other two builders.
                        mCurUpgradeDialog?.onDownloadComplete()
                    }

                })
                .build()
                .checkUpdate(0)
    }


    /**
     * Result-only check with checkUpdate(1) and no download listener. Only showUpdateDialog and
     * showNoUpdateDialog call onCheckResult, with true and the target version or false and an
     * empty string; if the SDK calls any other callback, onCheckResult is never invoked.
     */
    private fun realCheckNewVersion(hdid: String, activity: Activity,onCheckResult: (Boolean, String) -> Unit){
        UpdateManager.setHdId(hdid)
        if (LoginUtil.isLoggedIn()) {
            val uid = "${LoginUtil.getLoggedUid()}"
            UpdateManager.setUid(uid)
        }

        MLog.logInfo(TAG, "checkNewVersion hdid:$hdid")

        UpdateManager.createBuilder(activity)
                .setDownloadDir(DOWNLOAD_PATH)
                .setUpdateDialog(object : IUpdateDialog {
                    override fun showUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        // A null targetVer is reported as an empty string.
                        onCheckResult.invoke(true,updateInfo.targetVer ?:"")
                    }

                    override fun showForceUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                        // 自动检测成功弹框
                    }

                    override fun showNoUpdateDialog(updateHelper: IUpdateHelper) {
                        // 无更新弹框
                        onCheckResult.invoke(false,"")
                    }

                    override fun showMessage(message: String) {
                        TODO("Not yet implemented")
                    }

                    override fun showInstallDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                    }

                    override fun dismissDialog(updateHelper: IUpdateHelper) {
                    }

                    override fun fileExsitsPrompt(updateInfo: UpdateEntity, file: File, result: Boolean) {
                    }

                })
                .build()
                .checkUpdate(1)
    }


    /**
     * Normal check with the caller's type. Manual and automatic results both open the popup
     * through dealNormalUpgradeTask. A no-update result notifies the listener and resets state,
     * while a forced result only clears the upgrading flag. Download completion goes to
     * onNormalDownloadComplete.
     */
    private fun realCheckNormalUpgrade(hdid: String,
                                       activity: Activity,
                                       type: Int,
                                       checkSource: UpgradeStrategy.CheckSource,
                                       listener: CheckUpdateListener?) {
        UpdateManager.setHdId(hdid)
        if (LoginUtil.isLoggedIn()) {
            val uid = "${LoginUtil.getLoggedUid()}"
            UpdateManager.setUid(uid)
        }

        MLog.logInfo(TAG, "realCheckNormalUpgrade hdid:$hdid")

        UpdateManager.createBuilder(activity)
                .setDownloadDir(DOWNLOAD_PATH)
                .setFileDownloadListener(object : IFileDownloadListener {

                    override fun onStart() {
                        MLog.logInfo(TAG, "realCheckNormalUpgrade#onStart")
                        UpgradeStatus.isUpgrading = true
                        onDownloadStart()
                    }

                    override fun onProgress(progress: Long, total: Long) {
                        val curProgress = ((progress.toFloat() / total) * 100).toInt()
                        if (curProgress == 0 || mDownloadProgress != curProgress) {
                            mDownloadProgress = curProgress
                            updateDownloadProgress(curProgress)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        MLog.logErrorWithThrowable(TAG, "realCheckNormalUpgrade#onError：", throwable)
                        UpgradeStatus.isUpgrading = false
                        dismissUpgradeDialog()
                    }

                    override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {
                        MLog.logInfo(TAG, "realCheckNormalUpgrade#onCompleted")
                        mDownFile = file
                        onNormalDownloadComplete(updateEntity)
                    }
                }).let {
                        // The dialog callbacks capture type, checkSource and listener from this
                        // call; the builder is built and checked inside let.
                        it.setUpdateDialog(object : IUpdateDialog {
                            override fun showUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                                //手动检测成功弹窗
                                MLog.logInfo(TAG, "realCheckNormalUpgrade#showManualUpdateDialog type:$type")
                                dealNormalUpgradeTask(updateHelper, updateInfo, checkSource)
                            }

                            override fun showForceUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                                MLog.logInfo(TAG, "realCheckNormalUpgrade#showAutoUpdateDialog: type:$type")
                                // 自动检测成功弹窗
                                dealNormalUpgradeTask(updateHelper, updateInfo, checkSource)
                            }

                            override fun showNoUpdateDialog(updateHelper: IUpdateHelper) {
                                //无更新弹窗
                                MLog.logInfo(TAG, "realCheckNormalUpgrade#showNoUpdateDialog type:$type from ${checkSource.name}")
                                listener?.onCheckUpdate()
                                resetUpgradeStatus(DownStatus.NONE)
                            }

                            override fun showMessage(msg: String) {
                                TODO("Not yet implemented")
                            }

                            override fun showInstallDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper) {
                                // 强制升级
                                MLog.logInfo(TAG, "realCheckNormalUpgrade#showForceDialog type:$type skip")
                                // No popup is opened on this path; clearing the flag lets the next
                                // check run.
                                UpgradeStatus.isUpgrading = false
                            }

                            override fun dismissDialog(updateHelper: IUpdateHelper) {
                            }

                            override fun fileExsitsPrompt(updateInfo: UpdateEntity, file: File, result: Boolean) {
                                //文件已下载
                                MLog.logInfo(TAG, "realCheckNormalUpgrade#fileExsitsPrompt isValid: $result")
                                if (!result) { // 文件存在但Hash信息不可信任
                                    discardUnverifiedApk(file)
                                    return
                                }
                                // 文件存在且Hash可信任
                                mDownFile = file
                                InstallUtils.installApk(updateInfo, file)

                                if (mCurUpgradeDialog != null && mCurUpgradeDialog!!.isShowingOrPending) {
                                    mCurUpgradeDialog!!.onDownloadComplete()
                                } else {
                                    resetUpgradeStatus(DownStatus.DOWNLOAD_FINISH)
                                }

                            }
                        }).build()
                                .checkUpdate(type)
                }

    }

    /**
     * 处理常规升级任务
     */
    private fun dealNormalUpgradeTask(updateHelper: IUpdateHelper,
                                      updateInfo: UpdateEntity,
                                      checkSource: UpgradeStrategy.CheckSource) {

        MLog.logInfo(TAG, "dealNormalUpgradeTask")
        // Clears the force flag so the popup opened next is normal even if an earlier force check
        // set it.
        forceUpgrade = false

        showUpgradeDialog(updateHelper, updateInfo)
    }

    /**
     * 下载完成，显示升级信息
     *
     * @param updateInfo
     */
    private fun onNormalDownloadComplete(updateInfo: UpdateEntity) {

        MLog.logInfo(TAG, "normalDownloadComplete isShowing:${mCurUpgradeDialog?.isShowingOrPending}")

        // Popup still open: move it to the completed state and install the stored file.
        if (mCurUpgradeDialog != null && mCurUpgradeDialog!!.isShowingOrPending) {
            mCurUpgradeDialog!!.onDownloadComplete()
            installDownloadApk(updateInfo, mDownFile)
            return
        }

        // No helper means no popup was opened for this update; a silent download installs directly
        // and resets state with DOWNLOAD_FINISH.
        if (updateHelper == null && updateInfo.isSilentDownload) {
            MLog.logInfo(TAG, "normalDownloadComplete#silent download finish")
            installDownloadApk(updateInfo, mDownFile)
            resetUpgradeStatus(DownStatus.DOWNLOAD_FINISH)
            return
        }
        MLog.logInfo(TAG, "normalDownloadComplete#UpgradeDialog has been closed")
        // The popup was closed during the download; resetUpgradeStatus with DOWNING kept
        // updateHelper. Re-open it on whichever activity is now in front, if that is a live
        // FragmentActivity.
        val activity = YYActivityManager.INSTANCE.getCurrentActivity() as? FragmentActivity
        if (activity != null && isActivityValid(activity)) {
            val helper = updateHelper
            if (helper != null) {
                realShowUpgradeDialog(updateInfo, helper, activity)
                // The listener goes on whatever mCurUpgradeDialog holds after the call, and
                // install waits until that popup's view is created.
                mCurUpgradeDialog?.let {
                    // 弹窗创建后再安装
                    it.viewCreatedListener = {
                        mCurUpgradeDialog?.onDownloadComplete()
                        installDownloadApk(updateInfo, mDownFile)
                    }
                }
                return
            }
        }
        // Reached when no live FragmentActivity is in front or no helper is kept; it only logs and
        // leaves state as it is.
        MLog.logError(TAG, "normalDownloadComplete#cur activity:${YYActivityManager.INSTANCE.getCurrentActivity()}")

    }

    private fun onDownloadStart() {
        // This and the two helpers below act only on a popup that is showing or pending; with
        // none, the event is dropped.
        if (mCurUpgradeDialog != null && mCurUpgradeDialog!!.isShowingOrPending) {
            mCurUpgradeDialog!!.onDownloadStart()
        }
    }

    private fun dismissUpgradeDialog() {
        if (mCurUpgradeDialog != null && mCurUpgradeDialog!!.isShowingOrPending) {
            mCurUpgradeDialog!!.dismissDialog()
        }
    }

    private fun discardUnverifiedApk(file: File) {
        MLog.logError(TAG, "apk hash mismatch, discard file: ${file.path}")
        // A failed delete is only logged; the reference and flag are cleared either way.
        if (file.exists() && !file.delete()) {
            MLog.logError(TAG, "delete apk failed: ${file.path}")
        }
        mDownFile = null
        UpgradeStatus.isUpgrading = false
        dismissUpgradeDialog()
    }

    private fun updateDownloadProgress(progress: Int) {
        if (mCurUpgradeDialog != null && mCurUpgradeDialog!!.isShowingOrPending) {
            mCurUpgradeDialog!!.updateProgress(progress)
        }
    }

    /**
     * Stores the helper and opens the popup only when the helper's context is a live
     * FragmentActivity; otherwise nothing changes, not even updateHelper. If the helper finds the
     * APK already on disk, the popup is set to switch to complete and install once its view is
     * created.
     */
    fun showUpgradeDialog(updateHelper: IUpdateHelper, updateInfo: UpdateEntity) {
        MLog.logInfo(TAG, "showUpgradeDialog isShowing:${(mCurUpgradeDialog?.isShowingOrPending)}")

        val mContext = updateHelper.context

        if (isActivityValid(mContext) && mContext is FragmentActivity) {
            val isShowing = mCurUpgradeDialog?.isShowingOrPending
            MLog.logInfo(TAG, "showUpgradeDialog isShowing:$isShowing")

            this.updateHelper = updateHelper

            realShowUpgradeDialog(updateInfo, updateHelper, mContext)

            // Checked after the popup call, so the listener below lands on the popup just made, or
            // on the existing one when realShowUpgradeDialog returned early.
            val downFile = updateHelper.getApkFile(updateInfo)
            if (downFile != null && downFile.exists()) {
                MLog.logInfo(TAG, "showUpgradeDialog isDownloadComplete, set complete style")
                mDownFile = downFile

                mCurUpgradeDialog?.viewCreatedListener = {
                    mCurUpgradeDialog?.onDownloadComplete()
                    installDownloadApk(updateInfo, downFile)
                }
            }
        }
    }


    private fun isActivityValid(mContext: Context?): Boolean {
        // Any context that is not a FragmentActivity, a plain Activity included, is rejected
        // without a log; finishing and destroyed activities are logged and rejected.
        if (mContext != null && mContext is FragmentActivity) {
            if ((mContext as Activity).isFinishing) {
                MLog.logError(TAG, "activity is finishing")
            } else if (mContext.isDestroyed) {
                MLog.logError(TAG, "activity is isDestroyed")
            } else {
                return true
            }
        }

        return false
    }


    private fun realShowUpgradeDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper, fragmentActivity: FragmentActivity) {
        // Single-popup rule: a call while a reference is held does nothing, and listeners the
        // caller sets afterwards go to the existing popup.
        if (mCurUpgradeDialog != null) {
            MLog.logDebugMessage(TAG, "realShowUpgradeDialog mCurUpgradeDialog is not null")
            return
        }

        MLog.logInfo(TAG, "realShowUpgradeDialog mIsForce:${forceUpgrade} updateInfo:${updateInfo}，progress: ${updateInfo.progress}")
        // The popup starts from updateInfo.progress and the current forceUpgrade value; a null
        // targetVer becomes an empty string.
        val component = UpgradeApkPopupComponent.newInstance("发现新版本",
                updateInfo.targetVer ?: "",
                updateInfo.description,
                forceUpgrade,
                updateInfo.progress)

        component.confirmListener = {
            MLog.logInfo(component.getDialogTag(), "click confirm, downloadStatus: $it")
            when (it) {
                // DOWNLOAD_FINISH installs the stored file; NONE and DOWNLOAD_FAILED start the
                // download through the helper; any other status, such as DOWNING, ignores the tap,
                // so a running download is not started twice.
                DownStatus.DOWNLOAD_FINISH -> {
                    installDownloadApk(updateInfo, mDownFile)
                }
                DownStatus.NONE,
                DownStatus.DOWNLOAD_FAILED -> {
                    updateHelper.startDownload(updateInfo)
                }

                else -> {
                }
            }

        }

        // Closing the popup passes its status to resetUpgradeStatus, so a close during DOWNING
        // keeps the download state.
        component.dismissListener = {
            MLog.logInfo(component.getDialogTag(), "onUpgradeDialogDismiss: ${it.name}")
            resetUpgradeStatus(it)
        }

        // The reference is stored only after show returns.
        component.show(fragmentActivity.supportFragmentManager, UpgradeApkPopupComponent::class.java.canonicalName)
        mCurUpgradeDialog = component
    }

    private fun resetUpgradeStatus(downStatus: DownStatus) {
        // DOWNING keeps isUpgrading, mDownFile and updateHelper so the running download can finish
        // and re-open the popup; every status drops the popup reference.
        if (downStatus != DownStatus.DOWNING) {
            UpgradeStatus.isUpgrading = false
            mDownFile = null
            updateHelper = null
        }
        mCurUpgradeDialog = null
    }

    private fun installDownloadApk(updateInfo: UpdateEntity, downloadApkFile: File?) {
        // mDownFile is null after any reset other than DOWNING, so a tap in that state only logs.
        if (downloadApkFile != null) {
            InstallUtils.installApk(updateInfo, downloadApkFile, object : IUpdateHelper.InstallCallback {
                override fun onInstall() {
                    MLog.logInfo(TAG, "installDownloadApk beforeInstall version：${updateInfo.targetVer}")
                }
            })
        } else {
            MLog.logDebugMessage(TAG, "click install when mDownloadApkFile == null")
        }
    }

    private fun buildExtJson(): String {
        // One-field object with the device model, serialized and sent as the platform id in
        // init().
        var jo = JSONObject()
        jo.put("model", CommonParamUtil.getModel())
        return jo.toString()
    }


    /**
     * 执行强制升级检查
     */
    private fun checkForceUpgradeWithHdid(activity: Activity, listener: CheckUpdateListener?, it: String){
        setHdidAndCheckForceUpgrade(it, activity, listener)
    }

    /**
     * 执行强制升级检查
     */
    private fun postCheckForceUpgrade(activity: Activity, listener: CheckUpdateListener?, it: String) {
        // Moves the force check out of the HiidoSDK callback onto the main thread.
        YYTaskExecutor.postToMainThread(Runnable { checkForceUpgradeWithHdid(activity, listener, it) })
    }

    private fun setHdidAndCheckForceUpgrade(it: String, activity: Activity, listener: CheckUpdateListener?) {
        // Caches the id so later force, normal and new-version checks skip HiidoSDK; an empty id
        // leaves the cache unset.
        hdid = it
        realCheckForceUpgrade(hdid, activity, listener)
    }

    /**
     * 执行检查
     */
    private fun checkNewVersionWithHdid(activity: Activity,  onCheckResult: (Boolean, String) -> Unit, it: String){
        setHdidAndCheckNewVersion(it, activity, onCheckResult)
    }

    private fun setHdidAndCheckNewVersion(it: String, activity: Activity,  onCheckResult: (Boolean, String) -> Unit) {
        // Same caching as setHdidAndCheckForceUpgrade, then the result-only check.
        hdid = it
        realCheckNewVersion(hdid, activity, onCheckResult)
    }

}
