/*
 * Checks whether particular sharing apps are present on the device by asking the package manager
 * for their application info. Each public check passes one fixed package name to the shared
 * private helper.
 */
package com.yy.mobile.share

import android.content.pm.PackageManager
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog

object ShareUtils {

    private const val TAG = "ShareUtils"
    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val WEIBO_PACKAGE = "com.sina.weibo"
    private const val QQ_PACKAGE = "com.tencent.mobileqq"

    private fun isAppInstalled(pkgName: String): Boolean {
        return try {
            MLog.logInfo(TAG, "isApkInstalled pkgName: $pkgName")
            // A successful lookup means installed. GET_UNINSTALLED_PACKAGES also lets apps that
            // were removed but kept their data count as found.
            BasicConfig.getInstance().appContext.packageManager.getApplicationInfo(
                pkgName,
                PackageManager.GET_UNINSTALLED_PACKAGES
            )
            true
        } catch (e: PackageManager.NameNotFoundException) {
            // Only a missing package gives false; any other exception reaches the caller.
            false
        }
    }

    /**
     *  qq installed ?
     */
    fun isQqInstalled(): Boolean {
        return isAppInstalled(QQ_PACKAGE)
    }

    /**
     *  wechat installed ?
     */
    fun isWechatInstalled(): Boolean {
        return isAppInstalled(WECHAT_PACKAGE)
    }

    /**
     *  weibo installed ?
     */
    fun isWeiboInstalled(): Boolean {
        return isAppInstalled(WEIBO_PACKAGE)
    }


}
