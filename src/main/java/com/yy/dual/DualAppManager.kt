/*
 * Wraps the BlackBoxCore singleton to install, check and launch packages, always passing 0 as the
 * second argument, and logs each outcome through MLog. A launch goes ahead only when
 * BlackBoxLoader reports ready and the package is already installed. Only a launch that succeeds
 * is recorded with DualAppUsageReporter.
 */
package com.yy.dual

import com.valvatec.camera.DualAppUsageReporter
import com.valtara.BlackBoxCore
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.log.MLog
import java.io.File

object DualAppManager {

    private const val TAG = "DualAppManager"

    fun installApk(apkFile: File): Boolean {
        val result = BlackBoxCore.get().installPackageAsUser(apkFile, 0)
        MLog.logInfo(TAG, "install res: ${result.success}, pkg: ${result.packageName}, msg:${result.msg}, file: ${apkFile.absolutePath}")
        return result.success
    }

    fun installPackage(packageName:String) : Boolean {
        // An installed package returns true without a second install, so repeated calls are cheap
        // and the install result decides only the first time.
        if(BlackBoxCore.get().isInstalled(packageName, 0)) {
            MLog.logInfo(TAG, "already install, pkg: $packageName")
            return true
        }
        val result =  BlackBoxCore.get().installPackageAsUser(packageName, 0)
        MLog.logInfo(TAG, "install res: ${result.success}, pkg: ${result.packageName}, msg:${result.msg}")
       return result.success
    }
    fun isInstalled(packageName:String): Boolean {
        return BlackBoxCore.get().isInstalled(packageName, 0)
    }

    fun launchApp(packageName:String): Boolean {
       // When the loader is not ready, the user sees a toast and nothing is attempted, so callers
       // should treat false here as "try again later".
       if (!BlackBoxLoader.isReady()) {
            SingleToastUtil.showDefaultToast("服务正在启动中～ 请稍后重试")
            return false
        }
        // An uninstalled package gives false without any launch attempt, and is neither recorded
        // nor reported as started.
        val res = BlackBoxCore.get().run {
            if (isInstalled(packageName, 0)) {
                launchApk(packageName,0)
            } else {
              false
            }
        }
        MLog.logInfo(TAG, "launchApp: $packageName, suc: $res")
        if (res) {
            DualAppUsageReporter.recordStart(packageName)
        }
        return res
    }
}
