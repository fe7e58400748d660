/*
 * Declares boolean checks on an APK path and on packages by name; only two of the checks accept
 * null.
 */
package com.duowan.basesdk.app

interface IAppOptCore {
    fun isApkPathValid(pathAPk:String?):Boolean
    fun isPackageInstalled(packageName:String):Boolean

    fun isPackageRunning(packageName:String?):Boolean

    fun isPackageOptimized(packageName:String):Boolean
}
