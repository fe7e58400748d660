/*
 * Answers the dual-app feature's package questions. Archive, installed and running checks use the
 * device's PackageManager or ActivityManager through the app context and return false when there
 * is no context. "Optimized" means BlackBoxCore reports the package as installed in its space.
 */
package com.yy.dual

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import com.duowan.basesdk.app.IAppOptCore
import com.valtara.BlackBoxCore
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.darts.DartsTransfer
import com.yy.mobile.config.BasicConfig
import java.io.File

/**
 * IAppOptCore over the device's package manager and the dual-app engine: a package is "optimized"
 * once it is installed into the dual space.
 */
@DartsRegister(dependent = IAppOptCore::class)
class AppOptCoreImpl : DartsTransfer(), IAppOptCore {

    /**
     * Read again on each access, so a context set in BasicConfig after this object exists is still
     * picked up.
     */
    private val context: Context?
        get() = BasicConfig.getInstance().appContext

    override fun isApkPathValid(pathAPk: String?): Boolean {
        if (pathAPk.isNullOrEmpty() || !File(pathAPk).isFile) {
            return false
        }
        val pm = context?.packageManager ?: return false
        // A file counts only if the package manager can parse it as a package archive; any other
        // file gives null and so false.
        return pm.getPackageArchiveInfo(pathAPk, 0) != null
    }

    override fun isPackageInstalled(packageName: String): Boolean {
        val pm = context?.packageManager ?: return false
        return try {
            pm.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun isPackageRunning(packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) {
            return false
        }
        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        // Running means some process has the package's name or lists it among its packages; a null
        // process list counts as not running.
        return am.runningAppProcesses?.any { it.processName == packageName || it.pkgList?.contains(packageName) == true } == true
    }

    override fun isPackageOptimized(packageName: String): Boolean {
        return BlackBoxCore.get().isInstalled(packageName, 0)
    }
}
