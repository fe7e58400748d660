/*
 * Holds the React Native SDK settings passed in at construction, together with mutable runtime
 * state: concurrent maps of bundle and container versions keyed by id, a map from bundle path to
 * bundle id, and flags. Debug decisions require both isDebuggable and developerSupport. In
 * debuggable builds some checks read overrides from the private SharedPreferences file
 * "yyrn_dev_common_sp", which saveDevMark writes. isBundleEnabled reads its version maps from
 * YYReactInstanceManager.config rather than from this instance. equals, hashCode and toString
 * cover only constructor properties, so runtime state never affects equality.
 */
package com.yy.mobile.reactnative.manager.config

import android.content.Context
import android.text.TextUtils
import com.yy.mobile.reactnative.bundlemanager.parser.BundleLoadStageCb
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog
import java.util.concurrent.ConcurrentHashMap

/**
 * The explicit equals, hashCode and toString replace the generated ones but use the same
 * constructor properties.
 */
data class Config(
    val appConfig: AppConfig,
    /** 是否开启调试打包入口 */
    val isDebuggable: Boolean = false,

    /** Whether to allow a user to configure settings from the in-app Developer Menu. */
    private val developerSupport: Boolean = false,

    /** bundle保存根目录 */
    val bundleRootDir: String? = null,

    /** 自定义cache目录 */
    val cacheDir: String? = null,

    /** 统一通用HTTP_PROXY */
    val rnHttpProxy: IRnHttpProxy? = null,

    /** 业务手动指定封装好的so库的目录 */
    val soDirs: List<String>? = null,

    val loginStateProxy: ILoginStateProxy? = null,

    val lazyViewManagers: Boolean = true,

    val httpDomain: String? = null,

    /**
     * 指定是否启用新架构， 默认true
     */
    private val useNewArch: Boolean = true,

    val dynamicLibraryNameList: List<String>? = null,

    /**
     * 指定一些业务跟随activity生命周期执行的一些对外能力
     */
    val activityProxy: IActivityProxy? = null,

    /**
     * 指定一些业务的能力
     */
    val iAndroidProxy: IAndroidProxy? = null,

    val reuseInstance: Boolean = false,

    /**
     * 主侧或业务侧数据提供能力
     */
    val dataProvider: HostDataProvider? = null,

    /**
     * 包下载总超时时间
     */
    val bundleDownTimeout: Long = 15_000,

    /**
     * 下载失败重试次数
     */
    val loadBundleRetryCnt: Int = 1,

    /**
     * 通用内置包加载能力[BuiltInBundleConfig]配置
     */
    val builtInBundles: Map<Int, BuiltInBundleConfig>? = null
) {

    /**
     * Maps a bundle id to its version string; getEngineVersion and isBundleEnabled read it, and
     * the concurrent map allows access from several threads.
     */
    val bundleVersions = ConcurrentHashMap<Int, String>()
    /**
     * Maps a container id (the cid in isBundleEnabled) to its version string, and is also the
     * fallback in getEngineVersion.
     */
    val containerVersions = ConcurrentHashMap<Int, String>()
    /**
     * Maps a bundle path to its bundle id, so isBundleEnabled can find a version when only a path
     * is known.
     */
    val bundlePathIds = ConcurrentHashMap<String, Int>()
    /**
     * Used with matchEntire, so the whole string must be three dot-separated digit groups: "1.2.3"
     * matches, while "1.2" or "1.2.3-rc" do not.
     */
    private val versionRegex = Regex("(\\d+)\\.(\\d+)\\.(\\d+)")

    var ready = false

    var forceReload = false

    /**
     * bundle加载阶段回调
     */
    var bundleLoadStageCb: BundleLoadStageCb? = null

    /**
     * 根据bundleId查询引擎版本, 先查bundle版本, 再查容器版本, 都没有返回空串
     */
    fun getEngineVersion(bundleId: Int?): String? {
        // Returns the bundle version if it is non-empty, otherwise the container version under the
        // same id, otherwise "". For example, with bundleVersions[5] = "" and containerVersions[5]
        // = "2.0.1", the result is "2.0.1". A null id also yields "".
        RLog.info("YYReactNativeSdk", "#getEngineVer bundleId:$bundleId")
        try {
            bundleId?.let {
                val ver = bundleVersions[it]
                if (!TextUtils.isEmpty(ver)) {
                    // TextUtils.isEmpty treats null as empty, so ver is non-null when this line is
                    // reached.
                    return ver!!
                }
                containerVersions[it].takeIf { it != null && !TextUtils.isEmpty(it) }
                    ?.let {
                        return it
                    }
            }
        } catch (e: Exception) {
            // Any exception is logged and the method falls through to return "".
            RLog.error("YYReactNativeSdk", "#getEngineVer ex:${e}")
        }
        return ""
    }



    /**
     * Stores the flag that the debuggable branch of isBundleEnabled reads. It does nothing when no
     * application is set, and apply() writes asynchronously.
     */
    fun saveDevMark(devMark: Boolean) {
        val application = YYReactInstanceManager.application
        application?.apply {
            val sp = getSharedPreferences("yyrn_dev_common_sp", Context.MODE_PRIVATE)
            sp?.apply {
                val editor = edit()
                editor?.apply {
                    putBoolean("yyrn_dev_mark", devMark)?.apply()
                }
            }
        }
    }


    /** The names the SDK's other classes read these settings by. */
    val rootDirPath: String? get() = bundleRootDir
    val cacheDirPath: String? get() = cacheDir
    /**
     * A null httpDomain is exposed as "".
     */
    val releaseDomain: String get() = httpDomain ?: ""
    val hostDataProvider: HostDataProvider? get() = dataProvider
    val isDebug: Boolean get() = isDebuggable
    val isDebugEnabled: Boolean get() = isDebuggable
    /**
     * Constant true, independent of loadBundleRetryCnt.
     */
    val isRetryEnabled: Boolean get() = true

    /** Debug tools (test bundle server, app version override) need a debuggable build with developer support. */
    fun isDebugMode(): Boolean = isDebuggableWithDevSupport()

    /**
     * Uses the same gate as isDebugMode.
     */
    fun isAppVersionConfigEnabled(): Boolean = isDebuggableWithDevSupport()

    /** The bundle id/version label on RN pages is a debug tool. */
    fun shouldShowBundleInfo(bundleId: Int?, bundlePath: String?, commonId: Int?): Boolean = isDebugMode()

    /**
     * True only when both constructor flags are true; isDebuggable alone is not enough.
     */
    fun isDebuggableWithDevSupport(): Boolean {
        return this.isDebuggable && this.developerSupport
    }



    /**
     * Compares constructor properties only. Two configs with different version maps, ready,
     * forceReload or bundleLoadStageCb are still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Config) return false
        if (appConfig != other.appConfig) return false
        if (isDebuggable != other.isDebuggable) return false
        if (developerSupport != other.developerSupport) return false
        if (bundleRootDir != other.bundleRootDir) return false
        if (cacheDir != other.cacheDir) return false
        if (rnHttpProxy != other.rnHttpProxy) return false
        if (soDirs != other.soDirs) return false
        if (loginStateProxy != other.loginStateProxy) return false
        if (lazyViewManagers != other.lazyViewManagers) return false
        if (httpDomain != other.httpDomain) return false
        if (useNewArch != other.useNewArch) return false
        if (dynamicLibraryNameList != other.dynamicLibraryNameList) return false
        if (activityProxy != other.activityProxy) return false
        if (iAndroidProxy != other.iAndroidProxy) return false
        if (reuseInstance != other.reuseInstance) return false
        if (dataProvider != other.dataProvider) return false
        if (bundleDownTimeout != other.bundleDownTimeout) return false
        if (loadBundleRetryCnt != other.loadBundleRetryCnt) return false
        if (builtInBundles != other.builtInBundles) return false

        return true
    }

    /**
     * Hashes the same fields equals compares, booleans as 1 or 0 and nulls as 0, so equal configs
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = appConfig.hashCode()
        result = 31 * result + (if (isDebuggable) 1 else 0)
        result = 31 * result + (if (developerSupport) 1 else 0)
        result = 31 * result + (bundleRootDir?.hashCode() ?: 0)
        result = 31 * result + (cacheDir?.hashCode() ?: 0)
        result = 31 * result + (rnHttpProxy?.hashCode() ?: 0)
        result = 31 * result + (soDirs?.hashCode() ?: 0)
        result = 31 * result + (loginStateProxy?.hashCode() ?: 0)
        result = 31 * result + (if (lazyViewManagers) 1 else 0)
        result = 31 * result + (httpDomain?.hashCode() ?: 0)
        result = 31 * result + (if (useNewArch) 1 else 0)
        result = 31 * result + (dynamicLibraryNameList?.hashCode() ?: 0)
        result = 31 * result + (activityProxy?.hashCode() ?: 0)
        result = 31 * result + (iAndroidProxy?.hashCode() ?: 0)
        result = 31 * result + (if (reuseInstance) 1 else 0)
        result = 31 * result + (dataProvider?.hashCode() ?: 0)
        result = 31 * result + bundleDownTimeout.hashCode()
        result = 31 * result + loadBundleRetryCnt
        result = 31 * result + (builtInBundles?.hashCode() ?: 0)
        return result
    }


    /**
     * Stored in builtInBundles under an Int key and pairs a common alias with a business alias.
     */
    data class BuiltInBundleConfig(

        /**
         * 公共bundles
         */
        val commonAlias: String,

        /**
         * 具体业务bundle
         */
        val bizAlias: String,

        /**
         * 具体内置加载策略, 参考[YYReactNativeLauncher.BuiltInBundleLoadStrategy]
         */
        @Deprecated("没用字段,优先级能力已下线,版本优先现在需要在构建时启用强升功能")
        var loadStrategy: YYReactNativeLauncher.BuiltInBundleLoadStrategy
    ) {

        /**
         * The mutable version fields are left out of equals and hashCode, so changing them keeps a
         * config's hash stable inside sets and maps.
         */
        var commonVersion = ""

        var bizVersion = ""

        /**
         * Equality uses the two aliases and loadStrategy only.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BuiltInBundleConfig) return false

            if (commonAlias != other.commonAlias) return false
            if (bizAlias != other.bizAlias) return false
            return loadStrategy == other.loadStrategy
        }

        override fun hashCode(): Int {
            var result = commonAlias.hashCode()
            result = 31 * result + bizAlias.hashCode()
            result = 31 * result + loadStrategy.hashCode()
            return result
        }
    }

    

    /**
     * In non-debuggable builds, returns true as soon as a version is found that is not strict
     * x.y.z, and false otherwise, including when no version is known. The container version for
     * cid is checked first, then the bundle version for bundleId. For example, bundleVersions[7] =
     * "1.0.0" gives false and "1.0.0-rc" gives true. Debuggable builds instead return the saved
     * dev mark.
     */
    fun isBundleEnabled(bundleId: Int?, bundlePath: String?, cid: Int?): Boolean {
        if (!isDebuggable) {
            cid?.apply {
                YYReactInstanceManager.config.containerVersions.get(this)?.let {
                    if (versionRegex.matchEntire(it) == null) {
                        return true
                    }
                }
            }
            bundleId?.apply {
                YYReactInstanceManager.config.bundleVersions.get(this)?.let {
                    if (versionRegex.matchEntire(it) == null) {
                        return true
                    }
                }
            } ?: run {
                // An empty or null path skips the lookup, and the method ends with false.
                bundlePath.takeIf { !TextUtils.isEmpty(it) }?.apply {
                    YYReactInstanceManager.config.bundlePathIds[this]?.let {
                        YYReactInstanceManager.config.bundleVersions.get(it)?.let {
                            if (versionRegex.matchEntire(it) == null) {
                                return true
                            }
                        }
                    }
                }
            }

            return false
        }
        // Defaults to true when no application is set or saveDevMark was never called.
        var enabled = true
        YYReactInstanceManager.application?.apply {
            val sp = getSharedPreferences("yyrn_dev_common_sp", Context.MODE_PRIVATE)
            sp?.apply {
                enabled = sp.getBoolean("yyrn_dev_mark", true)
            }
        }
        RLog.info("YYReactNativeSdk", "enable ${enabled}")

        return enabled
    }

    /**
     * Starts from useNewArch. Only in builds with both debuggable and developer support does the
     * "yyrn_dev_new_arch" preference override it, falling back to useNewArch when the preference
     * is unset.
     */
    fun isNewArchitectureEnabled(): Boolean {

        var newArch = false
        this.useNewArch?.let {
            newArch = it
        }

        if (isDebuggableWithDevSupport()){
            var newArchFlag = false
            this.useNewArch?.let {
                newArchFlag = it
            }
            // 在调试包下面 使用调试的字段
            YYReactInstanceManager.application?.apply {
                val sp = getSharedPreferences("yyrn_dev_common_sp", Context.MODE_PRIVATE)
                sp?.apply {
                    newArch = sp.getBoolean("yyrn_dev_new_arch", newArchFlag)
                }
            }
        }
        RLog.info("YYReactNativeSdk", "enableNewArchitecture ${newArch}")

        return newArch
    }

    /**
     * Lists constructor properties only, so the runtime version maps and flags never appear in
     * logs.
     */
    override fun toString(): String {
        return "Config(appConfig=$appConfig, isDebuggable=$isDebuggable, developerSupport=$developerSupport, " +
                "bundleRootDir=$bundleRootDir, cacheDir=$cacheDir, rnHttpProxy=$rnHttpProxy, soDirs=$soDirs, " +
                "loginStateProxy=$loginStateProxy, lazyViewManagers=$lazyViewManagers, httpDomain=$httpDomain, " +
                "useNewArch=$useNewArch, dynamicLibraryNameList=$dynamicLibraryNameList, activityProxy=$activityProxy, " +
                "iAndroidProxy=$iAndroidProxy, reuseInstance=$reuseInstance, dataProvider=$dataProvider, bundleDownTimeout=$bundleDownTimeout, " +
                "loadBundleRetryCnt=$loadBundleRetryCnt, builtInBundles=$builtInBundles)"
    }


}
