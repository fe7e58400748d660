/*
 * Sends camera-permission statistics events through HiidoSDK. Every public report method passes
 * one fixed event id to sendEvent, which adds the logged-in uid and the same fixed string. The two
 * click reports also attach a pup_butn_type property holding the value the caller gives.
 */
package com.yy.mobile.framework.util

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil

object CameraPermissionHiido {

    /**
     * 没权限弹窗打点
     */
    private const val rightCheckDialogShow = "60139732"

    /**
     * 权限悬浮弹出提示
     */
    private const val rightPermissionReminderShow = "60139726"

    /**
     * 权限设置
     */
    private const val rightPermissionSettingShow = "60139733"

    /**
     * 相机权限点击弹窗结果
     */
    private const val rightPermissionResultShow = "60139734"

    private fun sendEvent(
        event: String,
        pro: Property? = null
    ) {
        // pro is null for the show reports, so only the click reports carry a property.
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), event, "n2212", pro)
    }

    fun reportDialogShow() {
        sendEvent(rightCheckDialogShow)
    }

    fun reportButtonClick(type: String) {
        val property = Property()
        property.putString("pup_butn_type", type)
        sendEvent(rightPermissionReminderShow, property)
    }

    fun reportSettingsShow() {
        sendEvent(rightPermissionSettingShow)
    }

    fun reportResultClick(type: String) {
        val property = Property()
        property.putString("pup_butn_type", type)
        sendEvent(rightPermissionResultShow, property)
    }
}
