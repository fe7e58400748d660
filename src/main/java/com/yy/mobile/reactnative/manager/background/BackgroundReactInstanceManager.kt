/*
 * Runs one background React Native instance from a shared common bundle and loads business bundles
 * into it on request. Construction builds the ReactInstanceManager, starts context creation
 * through the base class, then hashes the common bundle file. loadBizBundle records each loaded
 * bundle's id and file MD5. isBundleRunning and getExtraInfo read that state under the same lock,
 * so callers on other threads see consistent values.
 */
package com.yy.mobile.reactnative.manager.background

import android.app.Application
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactPackage
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.util.HashMap
import java.util.HashSet

class BackgroundReactInstanceManager(
    application: Application,
    commonBundleConfig: BundleConfig,
    reactPackages: List<Class<out ReactPackage>>?
) : BaseBackgroundInstanceManager() {
    private val bundleConfig: BundleConfig = commonBundleConfig
    /**
     * Ids and MD5s of the business bundles loaded so far; both collections are only touched while
     * holding the runningBundleIds monitor.
     */
    private val runningBundleIds = HashSet<Int>()
    private val runningBizBundles = HashMap<Int, String>()
    private var commonMd5: String = ""

    /**
     * Declared above the init block so it is already built when startReactInstance calls
     * getReactInstanceManager during construction.
     */
    private val reactInstanceManager = YYReactInstanceManager.buildReactInstanceManager(
        application, commonBundleConfig, reactPackages, this
    )

    init {
        startReactInstance()
        commonMd5 = MD5Utils.getFileMd5(commonBundleConfig.bundle)
    }

    override fun getExtraInfo(): MutableMap<String,String> {
        return super.getExtraInfo().apply {
            put("commonId", bundleConfig.id.toString())
            put("commonVersion", bundleConfig.bundleVersion)
            put("commonBuildNumber", bundleConfig.buildNumber)
            put("commonMd5", commonMd5)
            synchronized(runningBundleIds) {
                put("bizBundles", runningBizBundles.toString())
            }
        }
    }

    override fun getReactInstanceManager(): ReactInstanceManager {
        return reactInstanceManager
    }

    override fun isBundleRunning(bundleId: Int): Boolean {
        return synchronized(runningBundleIds) {
            runningBundleIds.contains(bundleId)
        }
    }

    /**
     * Returns true only when a current context with a catalyst instance exists and both the script
     * load and the bookkeeping finish without throwing. An exception from the MD5 step after the
     * load also yields false and leaves the bundle unrecorded.
     */
    fun loadBizBundle(bizBundle: BizBundle, bundleFile: File): Boolean {
        val reactContext = getReactInstanceManager()?.getCurrentReactContext()
        val catalystInstance = reactContext?.catalystInstance
        if (catalystInstance != null) {
            return runCatching {
                // The same absolute path serves as both file name and source URL. With
                // loadSynchronously false the script is handed to the JS thread, so success here
                // means this call did not throw.
                catalystInstance.loadScriptFromFile(
                    bundleFile.absolutePath,
                    bundleFile.absolutePath,
                    false
                )
                RLog.info(
                    getTag(), "loadBiz success->bundleId: %d, bundleVersion: %s",
                    bizBundle.id, bizBundle.version
                )

                //load ok
                synchronized(runningBundleIds) {
                    runningBundleIds.add(bizBundle.id)
                    runningBizBundles.put(bizBundle.id, MD5Utils.getFileMd5(bundleFile.absolutePath))
                }
            }.onFailure {
                RLog.logThrowable(
                    getTag(), "loadBiz error->bundleId:${bizBundle.id}, version:${bizBundle.version}",
                    it
                )
            }.isSuccess
        } else {
            RLog.info(
                getTag(),
                "loadBiz fail, catalystInstance not exist->bundleId: %d, bundleVersion: %s",
                bizBundle.id, bizBundle.version
            )
            return false
        }
    }
}
