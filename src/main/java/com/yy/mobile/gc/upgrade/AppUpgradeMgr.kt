/*
 * Sends every upgrade request to one shared DefaultUpgradeStrategy: update checks from the
 * about-us source or with a result callback, downloads of a given apk, and SDK lifecycle.
 * initUpgradeSdk calls init and then onCreate on the strategy, and destroyUpgrade calls onDestroy
 * on it.
 */
package com.yy.mobile.gc.upgrade

import android.app.Activity
import android.net.Uri
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.basesdk.publess.brief.material.UserFixedApkInfo
import com.yy.mobile.util.log.MLog
import java.io.IOException

object AppUpgradeMgr {

    private const val logTag = "AppUpgradeMgr"
    private val defaultStrategy = DefaultUpgradeStrategy()

    private var sdkInitialized = false
    private var upgradeRunning = false

    fun checkForUpdate(activity: Activity, checkUpdateListener: CheckUpdateListener? = null) {
        defaultStrategy.checkUpdate(1, activity, UpgradeStrategy.CheckSource.ABOUT_US, checkUpdateListener)
    }

    fun checkUpdateWithCallback(activity: Activity, onResult: (hasNewVersion: Boolean, versionName: String) -> Unit) {
        defaultStrategy.checkUpdateWithResult(activity, onResult)
    }

    @Throws(IOException::class)
    fun upgradeByEntityInfo(activity: Activity, userFixedApkInfo: UserFixedApkInfo) {
        MLog.logInfo(logTag, "upgradeByEntityInfo: $userFixedApkInfo")
        val url = userFixedApkInfo.url
        val uri = Uri.parse(url)
        val updateEntity = UpdateEntity()
        updateEntity.cdnList = arrayListOf(uri.host.orEmpty())
        updateEntity.apkUrl = uri.path.orEmpty()
        // A null md5, remark or version becomes an empty string.
        updateEntity.md5 = userFixedApkInfo.md5 ?: ""
        updateEntity.description = userFixedApkInfo.remark ?: ""
        updateEntity.targetVer = userFixedApkInfo.version ?: ""
        defaultStrategy.downloadUpdate(activity, updateEntity)
    }

    fun initUpgradeSdk() {
        MLog.logInfo(logTag, "start init upgrade sdk")
        defaultStrategy.apply {
            init()
            onCreate()
        }
    }

    fun destroyUpgrade() {
        defaultStrategy.onDestroy()
    }
}
