/*
 * Builds one handler chain when the object is first used, always headed by GrantHandler; with
 * isOaidPermissionEnabled returning false, the older chain is the one built.
 */
package com.yy.dorlania.init.handler

import com.yy.mobile.util.log.MLog

object PermissionHandlerLoader {

    val handler: IPermissionHandler = run {
        val normal = GrantHandler()
        if (isOaidPermissionEnabled()) {
            MLog.logInfo("PermissionHandler","hitNewOaidPermission")
            // 新版：Grant → OAIDRequest
            val oaidRequrePermissionHandler = OAIDRequestHandler()
            normal.chain(oaidRequrePermissionHandler)
        } else {
            // 原有：Grant → Qoaid → Poaid → Normal
            normal.chain(CompatQoaidHandler())
                .chain(CompatPoaidHandler())
                .chain(NormalHandler())
        }
        // chain returns its argument, so the head is kept here and returned.
        normal
    }

    /**
     * 是否启用新版 OAID 权限策略。
     * - true：Grant → OAIDRequestHandler。
     * - false：Grant → Qoaid → Poaid → Normal 原有流程。
     */
    fun isOaidPermissionEnabled(): Boolean {
        return false
    }
}
