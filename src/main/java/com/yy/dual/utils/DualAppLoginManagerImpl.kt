/*
 * Implements the login manager contract in two ways: it shows a login-type dialog on the current
 * screen, and it reads a stored preference to decide whether scan login is needed. The preference
 * key is shared with WechatPageExposeReporter, which writes to it.
 */
package com.yy.dual.utils

import androidx.fragment.app.FragmentActivity
import com.duowan.basesdk.dual.DualAppLoginManager
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.dual.ui.DualLoginTypeDialog
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

@DartsRegister(dependent = DualAppLoginManager::class)
class DualAppLoginManagerImpl : DualAppLoginManager {

    /**
     * Must match the literal key that WechatPageExposeReporter.reportNotSupportScan stores 2
     * under.
     */
    private val loginTypeKey = "LOGIN_TYPE_SP_KEY"

    private val logTag = "DualAppLoginManager"

    override fun logout() {
        MLog.logInfo(logTag, "openDialog")
        val currentActivity = YYActivityManager.INSTANCE.currentActivity
        // The dialog can only be shown when the top activity is a FragmentActivity; otherwise the
        // error is logged and nothing is shown.
        val fragmentManager = (currentActivity as? FragmentActivity)?.supportFragmentManager
        if (fragmentManager == null) {
            MLog.logError(
                logTag,
                "fragmentManager is null, show dialog fail. curAct is: ${currentActivity?.componentName}"
            )
            return
        }

        DualLoginTypeDialog().show(
            fragmentManager,
            "DualLoginTypeDialog"
        )
    }

    override fun isLoggedIn(): Boolean {
        val typeStr = CommonPref.getInstance().get(loginTypeKey)

        val type = typeStr?.toInt()?.takeIf { it > 0 } ?: DualLoginTypeDialog.loginType

        // Only type 1 yields true. A stored "2" from reportNotSupportScan returns false, while a
        // missing or "0" value defers to DualLoginTypeDialog.loginType.
        val isNeedScanLogin = type == 1
        MLog.logInfo(logTag, "isNeedScanLogin: $isNeedScanLogin")
        return isNeedScanLogin
    }
}
