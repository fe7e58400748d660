/*
 * Decides whether the background daemon service may start, and asks for consent on Huawei and
 * Honor devices. Both public methods rely on a case-sensitive manufacturer check, the consent
 * value stored under FOREGROUND_PERMISSION_KEY and the remote auditSwitch flag.
 * shouldEnableDaemonService only reads these. showForegroundPermissionDialog may show a dialog
 * whose answer writes the stored value and, when the user accepts, starts the daemon service.
 */
package com.yy.dorlania.utils

import android.content.Context
import android.os.Build
import com.duowan.basesdk.publess.brief.material.MaterialConfigCenter
import com.valtara.BlackBoxCore
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.dialog.OkCancelDialogListener
import com.yy.mobile.framework.dialog.OkCancelTitleDialogV2
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

/**
 * 后台防杀进程服务管理
 */
object BlackDaemonServiceManager {

    private const val TAG = "BlackDaemonServiceManager"
    const val FOREGROUND_PERMISSION_KEY = "FOREGROUND_PERMISSION"
    const val BRAND_HUAWEI = "Huawei"
    const val BRAND_HONOR = "HONOR"

    // 检查审核开关是否打开
    private fun isAuditOpen(from: String) : Boolean {
        // Only the exact string "1" counts as open, and any other value, such as "0", means
        // closed.
        val isOpen = MaterialConfigCenter.getTaskTransform("mycfg_switch",  "auditSwitch").asString()
        MLog.logInfo(TAG, "isOpen: $isOpen" + "  from: $from" + "  return ${isOpen == "1"} ")
        return isOpen == "1"
    }
    // 定义一个函数来判断当前手机品牌是否为华为或荣耀
    private fun isTargetBrand(): Boolean {
        val brand = Build.MANUFACTURER
        MLog.logInfo(TAG, "brand: $brand")
        return brand.contains(BRAND_HUAWEI) || brand.contains(BRAND_HONOR)
    }

    /**
     * Stores "1" when the user accepts and "0" when the user declines, and both readers treat only
     * "1" as granted.
     */
    private fun saveForegroundPermission(isAccept : String) {
        CommonPref.getInstance().putAndRegisterClear(FOREGROUND_PERMISSION_KEY, isAccept, "是否同意前台服务权限")
    }

    /**
     * 华为、荣耀机型在审核开关打开且用户未同意授权时不启用前台服务
     */
    fun shouldEnableDaemonService() : Boolean {
        MLog.logInfo(TAG, "isEnableDaemonService call from blackServer")
        // 如果是 华为 & 荣耀手机， 要二次弹窗获取授权
        if (isTargetBrand()) {
            val hasPermission = CommonPref.getInstance().get(FOREGROUND_PERMISSION_KEY) == "1"
            val isAccept = isAuditOpen("isEnableDaemonService")
            // For example, a matching brand with no stored "1" and the switch at "1" gives false.
            // A stored "1", the switch off or any other brand gives true.
            if (!hasPermission && isAccept) {
                //没开启前台服务能力: 不拉起前台服务
                return false
            }
        }
        return true
    }
    /**
     * 展示前台服务说明页面，用户确定则拉起前台服务。
     */
    fun showForegroundPermissionDialog(context: Context) {
        val isMainProcess = BlackBoxCore.get().isMainProcess()
        val isHitBrand = isTargetBrand()
        val hasAllowedPermission = CommonPref.getInstance().get(FOREGROUND_PERMISSION_KEY) == "1"
        val isAuditOpen = isAuditOpen("showForegroundPermissionDialog")
        MLog.logInfo(TAG, "showForegroundPermissionDialog. isMainProcess:$isMainProcess, isHitBrand:$isHitBrand, hasAllowedPermission: $hasAllowedPermission, isAuditOpen: $isAuditOpen")
        // All four conditions must hold. After a decline the stored "0" still counts as not
        // allowed, so the dialog can appear again on a later call, while a stored "1" stops it.
        val canShowDialog = isMainProcess && isHitBrand && !hasAllowedPermission && isAuditOpen
        MLog.logInfo(TAG, "canShowDialog: $canShowDialog")
        if (canShowDialog) {
            val dialog = OkCancelTitleDialogV2(
                "启用持续优化前台服务",
                "开启以保障视频美颜功能实时响应",
                "好",
                0,
                "不允许",
                0,
                false,
                object : OkCancelDialogListener {
                    override fun onCancel() {
                        MLog.logInfo(TAG, "onCancel onCancel onCancel")
                        saveForegroundPermission("0")
                    }
                    override fun onOk() {
                        MLog.logInfo(TAG, "onOk onOk onOk")
                        saveForegroundPermission("1")
                        BlackBoxCore.get().startDaemonService()
                    }
                }
            )
            DialogLinkManager(context).showDialog(dialog)
        }
    }
}
