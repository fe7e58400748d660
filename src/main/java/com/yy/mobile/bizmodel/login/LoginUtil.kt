/*
 * Gives static access to login state. Tokens and the OTP come from YYAuthSDK, and account info and
 * the last uid come from an ILoginCore looked up through DartsApi. The logged-in uid comes from a
 * shared MutableStateFlow that setLoginUidFlow can swap.
 */
package com.yy.mobile.bizmodel.login

import android.app.Activity
import android.content.Intent

import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.basesdk.userapi.data.AccountInfo
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog
import com.yy.torlenor.YYAuthSDK

import java.nio.charset.StandardCharsets

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.flow.MutableStateFlow

object LoginUtil {

    @get:JvmStatic
    val accessToken: String
        get() {
            // Read from the SDK on each access, not cached; a null token becomes an empty string.
            val accessToken = YYAuthSDK.INSTANCE.getAccessToken()
            return accessToken ?: ""
        }

    @JvmStatic
    fun getCurrentAccountInfo(): AccountInfo? {
        return DartsApi.getDartsNullable(ILoginCore::class.java)?.currentAccountInfo
    }

    @JvmStatic
    fun getLastLoginUid(): Long {
        // Returns 0 when no ILoginCore is available.
        return DartsApi.getDartsNullable(ILoginCore::class.java)?.lastLoginUid ?: 0
    }

    @JvmStatic
    fun getOtp(): String {
        val otp = YYAuthSDK.INSTANCE.getOTP()
        if (otp == null) {
            MLog.logInfo("LoginUtil", "getOtp null")
            return ""
        }
        // The bytes are decoded as UTF-8, and only their count is logged, not the OTP text.
        val str = String(otp, StandardCharsets.UTF_8)
        MLog.logInfo("LoginUtil", "getOtp size=${otp.size}")
        return str
    }

    @JvmStatic
    fun getLoggedUid(): Long {
        return loginUidFlow.value ?: 0
    }

    @JvmStatic
    fun gotoHomeAfterLogout() {
        val context: Activity? = YYActivityManager.INSTANCE.getCurrentActivity()
        if (context != null && ActUtils.isContextAlive(context)) {
            MLog.logInfo("LoginUtil", "gotoHomeAfterLogout")
            val intent = Intent()
            intent.setClassName(context, "com.yy.dorlania.MainActivity")
            // CLEAR_TOP makes an existing instance of this activity in the task drop the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("KEY_ISRELOAD", true)
            context.startActivity(intent)
        } else {
            MLog.logInfo("LoginUtil", "gotoHomeAfterLogout not valid")
        }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        // A null or 0 uid both count as logged out, matching getLoggedUid returning 0 for either.
        return loginUidFlow.value != null && loginUidFlow.value != 0L
    }

    fun getLoginUidFlow(): MutableStateFlow<Long?> {
        return loginUidFlow
    }

    /**
     * Callers that already took the old flow from getLoginUidFlow keep observing it and see no
     * updates made to the new one.
     */
    fun setLoginUidFlow(flow: MutableStateFlow<Long?>) {
        loginUidFlow = flow
    }

    private var loginUidFlow: MutableStateFlow<Long?> = MutableStateFlow(null)
}
