/*
 * Computes the isYYCampro flag. A "campro" install channel forces true; otherwise a stored
 * CommonPref boolean is read, keyed per logged-in uid or by a shared key when logged out.
 */
package com.dorlania.campro

import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

object YYCamproUtils {

    private const val logTag = "YYCamproUtils"

    /**
     * The getter recomputes the flag on every read; any Throwable is logged and the result stays
     * false.
     */
    val isYYCampro: Boolean
        get() {
            var result = false
            try {
                val res: Boolean
                // Logged-in users get a uid-specific key, so one user's stored state never applies
                // to another; for example, uid 42 reads "HostoryScanLoginYYCameraState-42".
                val key =
                    if (LoginUtil.isLoggedIn()) {
                        "HostoryScanLoginYYCameraState-" + LoginUtil.getLoggedUid()
                    } else {
                        "LastScanLoginYYCameraState"
                    }
                val channel = AppMetaDataUtil.getChannel(
                    BasicConfig.getInstance().appContext
                )
                MLog.logInfo(
                    logTag,
                    "channel: $channel"
                )
                if ("campro" == channel) {
                    res = true
                } else {
                    // A missing key falls back to false.
                    res = CommonPref.getInstance().getBoolean(
                        key,
                        false
                    )
                }
                result = res
            } catch (e: Throwable) {
                MLog.logErrorWithThrowable(
                    logTag,
                    "error, use default",
                    e
                )
            }
            MLog.logInfo(
                logTag,
                "isYYCampro: $result"
            )

            return result
        }

}
