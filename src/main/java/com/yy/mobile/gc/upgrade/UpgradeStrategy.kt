/*
 * Defines what an upgrade implementation must offer: setup, three ways to check for updates (with
 * a source and listener, a listener only, or a result callback) and a download that can throw
 * IOException.
 */
package com.yy.mobile.gc.upgrade

import android.app.Activity

import com.duowan.appupdatelib.bean.UpdateEntity

import java.io.IOException

interface UpgradeStrategy : UpgradeLifeCycle {

    /**
     * 检查更新的来源
     */
    enum class CheckSource {
        HOME,
        ME,
        ABOUT_US
    }

    fun init()

    fun checkUpdate(type: Int, activity: Activity, checkSource: CheckSource, listener: CheckUpdateListener?)

    fun checkUpdateWithListener(activity: Activity, listener: CheckUpdateListener?)

    fun checkUpdateWithResult(activity: Activity, onCheckResult: (hasUpgrade: Boolean, msg: String) -> Unit)

    @Throws(IOException::class)
    fun downloadUpdate(activity: Activity, updateEntity: UpdateEntity)
}
