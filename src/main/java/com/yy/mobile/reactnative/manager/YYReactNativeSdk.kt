/*
 * Collects React Native host settings through a chained builder, then starts the SDK from them.
 * Most setters store a value on the instance and return this. A few push their value straight into
 * a global right away: setFixUnzipPath, registerUnpacker, setTraceUuid and setUpdateListener. The
 * stored fields are read only inside init. init packs them into a Config, hands that Config and
 * the collected ReactPackage instances to YYReactInstanceManager, and may start a bundle config
 * fetch. A process-wide AtomicBoolean in the companion lets only the first init with a non-null
 * application get past the guard. The companion's setForceReload reaches the shared config only
 * after that.
 */
package com.yy.mobile.reactnative.manager

import android.app.Application
import android.text.TextUtils
import android.util.Log

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.config.ReactFeatureFlags
import com.yy.brotli.YYBrotli
import com.yy.mobile.reactnative.bundlemanager.BundleUpgradeStrategy
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.bundlemanager.parser.BundleLoadStageCb
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUnpackProvider
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUpdateListener
import com.yy.mobile.reactnative.bundlemanager.parser.IBundleUnpack
import com.yy.mobile.reactnative.extends_.getVersionName
import com.yy.mobile.reactnative.manager.background.BackgroundLoadManager
import com.yy.mobile.reactnative.manager.config.AppConfig
import com.yy.mobile.reactnative.manager.config.Config
import com.yy.mobile.reactnative.manager.config.Config.BuiltInBundleConfig
import com.yy.mobile.reactnative.manager.config.HostDataProvider
import com.yy.mobile.reactnative.manager.config.IActivityProxy
import com.yy.mobile.reactnative.manager.config.IAndroidProxy
import com.yy.mobile.reactnative.manager.config.ILoginStateProxy
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import com.yy.mobile.reactnative.manager.exception.IJsCrashReport
import com.yy.mobile.reactnative.manager.exception.YYReactNativeExceptionHandler
import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.rnbridge.IRnBridgeCreator
import com.yy.mobile.reactnative.rnbridge.bridges.IRnBridge
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher.BuiltInBundleLoadStrategy
import com.yy.mobile.reactnative.utils.CompatUtils
import com.yy.mobile.reactnative.utils.RLog

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so instances come only from create; appId seeds the AppConfig whose
 * channel and version the setters fill in later.
 */
class YYReactNativeSdk private constructor(appId: String, debuggable: Boolean) {

    private val debuggable: Boolean
    private var developerSupport: Boolean = false
    private var rootDir: String? = null
    private var cacheDir: String? = null
    private var httpProxy: IRnHttpProxy? = null
    private var loginStateProxy: ILoginStateProxy? = null
    private var packageClasses: List<Class<out ReactPackage>>? = null
    private var crashReporter: IJsCrashReport? = null
    private var httpDomain: String? = null
    private var reuseInstance: Boolean = false
    private var activityProxy: IActivityProxy? = null
    private var androidProxy: IAndroidProxy? = null
    private var hostDataProvider: HostDataProvider? = null
    private var stageCallback: BundleLoadStageCb? = null
    private var strictMode: Boolean = false
    private var autoUpdate: Boolean = false
    /**
     * Unlike the other settings, this object is built at construction and changed in place by
     * setChannel, setVersion and the version fallback in init.
     */
    private val appConfig: AppConfig = AppConfig(appId)
    /**
     * addSoFolder keeps this list free of duplicates, and addSoFolders goes through it too.
     */
    private var soFolders = mutableListOf<String>()
    private val reactPackages = mutableListOf<ReactPackage>()
    private var featureEnabled: Boolean = true
    private var builtInBundles: Map<Int, BuiltInBundleConfig>? = null

    private var optionEnabled: Boolean = true

    init {
        this.debuggable = debuggable
    }

    fun setFixUnzipPath(isFix: Boolean): YYReactNativeSdk {
        // This writes a global flag at once rather than at init, so it also affects code that runs
        // before init.
        CompatUtils.enabled = isFix
        return this
    }

    fun setHostDataProvider(provider: HostDataProvider): YYReactNativeSdk {
        this.hostDataProvider = provider
        return this
    }

    fun setHttpDomain(domain: String): YYReactNativeSdk {
        this.httpDomain = domain
        return this
    }

    fun setHttpProxy(builder: IRnHttpProxy): YYReactNativeSdk {
        this.httpProxy = builder
        return this
    }

    fun setJsCrashReport(reporter: IJsCrashReport): YYReactNativeSdk {
        this.crashReporter = reporter
        return this
    }

    fun setFeatureEnabled(value: Boolean): YYReactNativeSdk {
        this.featureEnabled = value
        return this
    }

    /**
     * Defaults to 1 and is passed into Config unchanged.
     */
    private var threadNum = 1
    fun setThreadNum(num: Int): YYReactNativeSdk {
        this.threadNum = num
        return this
    }

    fun setLoginStateProxy(proxy: ILoginStateProxy): YYReactNativeSdk {
        this.loginStateProxy = proxy
        return this
    }

    fun setAutoUpdate(value: Boolean): YYReactNativeSdk {
        this.autoUpdate = value
        return this
    }

    fun setUseDeveloperSupport(value: Boolean): YYReactNativeSdk {
        developerSupport = value
        return this
    }

    /**
     * 实现不同app 自定义的packageClasses
     */
    fun setPackageClasses(vararg classes: Class<out ReactPackage>): YYReactNativeSdk {
        this.packageClasses = listOf(*classes)
        return this
    }

    /**
     * Starts with one library name; addSoName skips names already present, but addSoNames appends
     * the whole list without that check.
     */
    private val soNames = mutableListOf("react_codegen_ReactNativeSdkSpec")
    fun addSoName(name: String): YYReactNativeSdk {
        if (!soNames.contains(name)) {
            soNames.add(name)
        }
        return this
    }

    fun addSoNames(names: List<String>): YYReactNativeSdk {
        if (!names.isNullOrEmpty()) {
            soNames.addAll(names)
        }
        return this
    }

    @JvmOverloads
    fun registerUnpacker(algorithm: PackAlgorithm, unpack: IBundleUnpack): YYReactNativeSdk {
        // Registers with the global provider immediately, independent of init.
        BundleUnpackProvider.register(algorithm, unpack)
        return this
    }

    fun addReactPackage(reactPackage: ReactPackage): YYReactNativeSdk {
        // These ReactPackage instances go to YYReactInstanceManager at init, while the classes
        // from setPackageClasses go to BackgroundLoadManager.
        reactPackages.add(reactPackage)
        return this
    }

    fun addReactPackages(reactPackages: List<ReactPackage>): YYReactNativeSdk {
        this.reactPackages.addAll(reactPackages)
        return this
    }

    fun addSoFolder(soFolder: String): YYReactNativeSdk {
        if (!soFolders.contains(soFolder)) {
            soFolders.add(soFolder)
        }
        return this
    }

    fun addSoFolders(soFolders: List<String>): YYReactNativeSdk {
        soFolders.forEach { soFolder ->
            addSoFolder(soFolder)
        }
        return this
    }

    fun setFontScalingDisabled(disabled: Boolean): YYReactNativeSdk {
        // Only logs a warning; the flag is neither stored nor passed to Config.
        RLog.warn(LOG_TAG, "setFontScalingDisabled(%b): the served React Native has no such flag", disabled)
        return this
    }

    fun setOptionEnabled(value: Boolean): YYReactNativeSdk {
        optionEnabled = value
        return this
    }

    fun enableStrictMode(): YYReactNativeSdk {
        strictMode = true
        return this
    }

    /**
     * With a null application this throws only when developer support is on, and otherwise returns
     * without setting the initialized flag. With a non-null application, a missing httpDomain
     * throws before the flag is set, so init can be retried after calling setHttpDomain.
     */
    fun init(application: Application?) {
        if (application == null) {
            if (developerSupport) {
                throw Exception("rnSDK初始化失败，application不能为空")
            }
        } else {
            if (TextUtils.isEmpty(httpDomain)) {
                throw Exception("rnSDK初始化失败，httpDomain不能为空 请设置域名调用setHttpDomain() 参数格式 http://xxxx.xxx.com")
            }
            // getAndSet returns the previous value, so only the first caller proceeds; the flag
            // lives in the companion, so a second instance's init also stops here.
            if (initialized.getAndSet(true)) {
                RLog.info(LOG_TAG, "重复初始化")
                return
            }
            try {
                // A Brotli init failure is logged and init continues.
                YYBrotli.init()
            } catch ( e : Throwable) {
                RLog.error(LOG_TAG, "YYBrotli.init fail", e)
            }

            RLog.info(LOG_TAG, "初始化")
            //兜底版本名
            if(TextUtils.isEmpty(appConfig.inputVersion)){
                appConfig.inputVersion = application.getVersionName()
            }
            // The arguments are positional, so their order must match the Config constructor; this
            // snapshots the fields as they are now.
            val config = Config(
                appConfig, debuggable, developerSupport, rootDir, cacheDir,
                httpProxy, soFolders, loginStateProxy, featureEnabled, httpDomain, optionEnabled, soNames,
                activityProxy, androidProxy,reuseInstance, hostDataProvider, timeoutMillis, threadNum, builtInBundles
            )
            // These three are assigned after construction; strictMode becomes ready and autoUpdate
            // becomes forceReload, which setForceReload can change later.
            config.bundleLoadStageCb = stageCallback
            config.ready = strictMode
            config.forceReload = autoUpdate
            YYReactNativeExceptionHandler.setCrashReporter(crashReporter)
            YYReactInstanceManager.init(application, config)
            YYReactInstanceManager.addReactPackages(reactPackages)
            // Stays null if setPackageClasses was never called.
            BackgroundLoadManager.reactPackages = packageClasses
            // The bundle config fetch starts only when setAutoUpdate(true) was set before init.
            if (autoUpdate) {
                YYRnBundleManager.fetchBundleConfig()
            }
        }
    }

    fun setReuseInstance(b:Boolean): YYReactNativeSdk {
        Log.i("YYRn-YYReactNativeSdk", "reuseInstance->${b}")
        this.reuseInstance = b
        return this
    }

    fun setActivityProxy(proxy: IActivityProxy): YYReactNativeSdk {
        this.activityProxy = proxy
        return this
    }

    fun setAndroidProxy(proxy: IAndroidProxy): YYReactNativeSdk {
        this.androidProxy = proxy
        return this
    }

    /**
     * 运营商 /渠道标记
     */
    fun setChannel(channel: String): YYReactNativeSdk {
        this.appConfig.channel = channel
        return this
    }

    fun setTraceUuid(uuid: String?): YYReactNativeSdk {
        // A null or empty uuid leaves the trace tag untouched; otherwise the tag is set globally
        // at once.
        if (!TextUtils.isEmpty(uuid)) {
            BundleLoadTrace.setTraceTag(uuid)
        }
        return this
    }

    fun setVersion(version: String): YYReactNativeSdk {
        this.appConfig.inputVersion = version
        return this
    }

    fun setBuiltInBundles(builtInBundles: Map<Int, BuiltInBundleConfig>): YYReactNativeSdk {
        this.builtInBundles = builtInBundles
        return this
    }

    /**
     * Defaults to 15 * 1000 = 15000 ms and is passed into Config at init.
     */
    private var timeoutMillis = 15 * 1000L
    /**
     * 加载等待 超时时间，毫秒
     */
    fun setTimeout(timeout: Long): YYReactNativeSdk {
        this.timeoutMillis = timeout
        return this
    }

    fun setLoadStageCallback(cb: BundleLoadStageCb): YYReactNativeSdk {
        this.stageCallback = cb
        return this
    }


    fun setRootDir(rootDir: String): YYReactNativeSdk {
        this.rootDir = rootDir
        return this
    }

    fun setUpdateListener(li: BundleUpdateListener): YYReactNativeSdk {
        // Registers the listener on the parser immediately, whether or not init has run.
        YYRnBundleParser.addBundleUpdateListener(li)
        return this
    }

    fun setCacheDir(cacheDir: String?): YYReactNativeSdk {
        this.cacheDir = cacheDir
        return this
    }

    companion object {
        private const val LOG_TAG = "YYReactNativeSdk"
        /**
         * Shared by every instance, so at most one init per process gets past its guard.
         */
        private val initialized = AtomicBoolean(false)
        const val SDK_NAME = "reactNativeSdk"

        /**
         * 创建YYReactNativeSdk
         *
         * @param appId      RN工程配置的RN AppId
         * @param debuggable 是否使用debug模式
         * @return YYReactNativeSdk
         */
        @JvmStatic
        fun create(appId: String, debuggable: Boolean = false): YYReactNativeSdk {
            // debuggable defaults to false; without JvmOverloads, Java callers of this JvmStatic
            // method must pass both arguments.
            return YYReactNativeSdk(appId, debuggable)
        }

        fun <T : IRnBridge, M : ReactContextBaseJavaModule> registerBridge(
            moduleClass: Class<M>,
            creator: IRnBridgeCreator<T, M>
        ) {
            // Forwards to YYReactInstanceManager, keyed by the module class.
            YYReactInstanceManager.registerBridgeCreator(moduleClass, creator)
        }

        fun getBundleUpgradeStrategy(bundleId: Int): BundleUpgradeStrategy? {
            // Returns whatever YYRnBundleManager holds for this bundle id, which may be null.
            return YYRnBundleManager.getUpgradeStrategy(bundleId)
        }

        @Deprecated(message = "没用字段,优先级能力已下线,版本优先现在需要在构建时启用强升功能")
        fun loadBuiltInBundle(
            bundleId: Int,
            strategy: BuiltInBundleLoadStrategy
        ) {
            // Still forwards the strategy to YYReactInstanceManager despite the deprecation.
            YYReactInstanceManager.updateBundleLoadStrategy(bundleId, strategy)
        }

        /**
         * @param keyValues <bundleId, strategy> 同loadBuiltInBundle
         */
        @Deprecated(message = "没用字段,优先级能力已下线,版本优先现在需要在构建时启用强升功能")
        fun loadBuiltInBundles(keyValues: List<Pair<Int, BuiltInBundleLoadStrategy>>) {
            YYReactInstanceManager.updateBundleLoadStrategies(keyValues)
        }

        fun setForceReload(flag: Boolean) {
            // Before a successful init the flag is ignored silently; afterwards it overwrites the
            // forceReload value that init copied from autoUpdate.
            if (initialized.get()) {
                YYReactInstanceManager.config.forceReload = flag
            }
        }
    }

}
