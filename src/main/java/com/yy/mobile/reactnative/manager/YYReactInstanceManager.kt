/*
 * Sets up React Native for the process and builds ReactInstanceManager objects that run a common
 * bundle plus a business bundle. init must run first: it stores the Application and Config, puts
 * plugin .so directories ahead of SoLoader's existing sources, and installs the optional HTTP
 * proxy. createReactInstanceManager picks one load path: a debug creator, a preloaded instance,
 * built-in bundle aliases, a bundle-id lookup, a single full bundle, or explicit common and
 * business files. Most paths end in startReactInstance, which reuses or builds a manager for the
 * common bundle version and suspends until its React context is ready. Failures return null and
 * report a result code through BundleLoadTrace.
 */
package com.yy.mobile.reactnative.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.facebook.hermes.reactexecutor.HermesExecutor
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSExceptionHandler
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.common.LifecycleState
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.DirectorySoSource
import com.facebook.soloader.SoLoader
import com.facebook.soloader.SoSource
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleCache
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleFileUtil
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.bundlemanager.parser.BundleLoadStageManager
import com.yy.mobile.reactnative.bundlemanager.parser.BundleParserHelper
import com.yy.mobile.reactnative.extends_.addPackages
import com.yy.mobile.reactnative.extends_.applyLoadedBundleInfo
import com.yy.mobile.reactnative.extends_.configureDevSupport
import com.yy.mobile.reactnative.extends_.mergeLoadedBundleInfo
import com.yy.mobile.reactnative.manager.config.Config
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import com.yy.mobile.reactnative.manager.debug.DebugInjectManager
import com.yy.mobile.reactnative.manager.exception.BaseNativeExceptionHandler
import com.yy.mobile.reactnative.manager.exception.BundleNativeExceptionHandler
import com.yy.mobile.reactnative.manager.exception.LocalNativeExceptionHandler
import com.yy.mobile.reactnative.manager.gc.YYRnGcHelper
import com.yy.mobile.reactnative.manager.newarch.YYNewArchitectureEntryPoint
import com.yy.mobile.reactnative.manager.preload.PreloadManager
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.rnbridge.IRnBridgeCreator
import com.yy.mobile.reactnative.rnbridge.bridges.IRnBridge
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.image.ImageReactPackage
import java.io.File
import java.lang.reflect.Field
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object YYReactInstanceManager {

    const val TAG = "YYRn-YYReactInstanceManager"

    /**
     * Bound to the main looper; scheduleLoadStatistics uses it only to post the load report one
     * second after a context becomes ready.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var initialized = false

    /**
     * Assigned in init; reading it earlier throws UninitializedPropertyAccessException, and almost
     * every method here reads it.
     */
    lateinit var config: Config
    /**
     * Stays null until init; the directory helpers return null while it is null.
     */
    var application: Application? = null
    /**
     * Keyed by module class, so registering the same class again replaces the earlier creator.
     */
    val bridgeCreators = mutableMapOf<Class<out ReactContextBaseJavaModule>, IRnBridgeCreator<out IRnBridge, out ReactContextBaseJavaModule>>()
    /**
     * Every builder created here starts from this list. The two default packages are always
     * present, and addReactPackage(s) only affects managers built after the call.
     */
    private val reactPackages = mutableListOf<ReactPackage>(
        YYRnDefaultPackage(),
        ImageReactPackage()
    )

    @JvmStatic
    fun requireConfig(): Config {
        // Throws if init has not stored a Config yet.
        return config
    }

    /**
     * 根目录：优先使用配置的路径，否则为外部文件目录下的 yyrn
     */
    @JvmStatic
    fun getRnRootDir(): File? {
        // A non-empty configured rootDirPath wins over the default location.
        if (!TextUtils.isEmpty(config.rootDirPath)) {
            return File(config.rootDirPath!!)
        }
        val ctx = application ?: return null
        // If getExternalFilesDir returns null, File(null, "yyrn") resolves to the relative path
        // "yyrn" and not to null.
        return File(ctx.getExternalFilesDir(null), "yyrn")
    }

    /**
     * 缓存目录：优先使用配置的路径，否则为外部缓存目录下的 yyrn
     */
    @JvmStatic
    fun getRnCacheDir(): File? {
        // Same rule as getRnRootDir: a configured cacheDirPath overrides the external cache
        // location.
        if (!TextUtils.isEmpty(config.cacheDirPath)) {
            return File(config.cacheDirPath!!)
        }
        val ctx = application ?: return null
        return File(ctx.externalCacheDir, "yyrn")
    }

    /**
     * Maps every regular file in the given directories to a marker. Paths containing "hermes" get
     * their MD5, and other files get "unCheck". Null or empty input gives an empty map.
     */
    private fun buildSoFileHashes(soPaths: List<String>?): Map<String, String> {
        if (soPaths.isNullOrEmpty()) {
            return emptyMap()
        }
        val result = mutableMapOf<String, String>()
        soPaths.forEach {
            val dir = File(it)
            // The same "dir" key is overwritten for each directory, so for ["/a", "/b"] it ends as
            // "/b". A directory whose listFiles() returns null still sets this key but adds no
            // files.
            result["dir"] = it
            val files = dir.listFiles()
            files?.forEach { file ->
                val sourceFilePath = file.absolutePath
                if (!file.isDirectory) {
                    if (sourceFilePath.contains("hermes")) {
                        val md5 = MD5Utils.getFileMd5(file)
                        result[file.absolutePath] = md5
                    } else {
                        result[file.absolutePath] = "unCheck"
                    }
                }
            }
        }
        return result
    }

    /**
     * 调试目录
     */
    @JvmStatic
    fun getDebugRnDir(): File? {
        val ctx = application ?: return null
        // Unlike the two helpers above, this returns null when the external cache directory is
        // unavailable.
        val externalCacheDir = ctx.externalCacheDir ?: return null
        return File(externalCacheDir, "debugRn")
    }

    @JvmStatic
    fun getReactPackages(): List<ReactPackage> {
        // Returns a fresh copy, so callers cannot change the shared package list through the
        // result.
        return reactPackages.toMutableList()
    }

    @JvmStatic
    fun isDevSupportEnabled(): Boolean {
        return config.isDebuggableWithDevSupport()
    }

    private fun addPluginSoSources(pluginSoDirs: List<String>?) {
        try {
            // SoLoader is initialised even when no plugin directories are given; the early return
            // only skips the reordering.
            SoLoader.init(application, false)
            if (pluginSoDirs == null) {
                return
            }
            // Reads SoLoader's private static source array by reflection. Any failure here,
            // including a renamed field, is caught below and only logged, so init continues.
            val sSoSourcesField: Field = SoLoader::class.java.getDeclaredField("sSoSources")
            sSoSourcesField.isAccessible = true

            val sources = sSoSourcesField.get(null) as Array<SoSource>
            val newSources = mutableListOf<SoSource>()
            // Empty entries are skipped. Given ["/p1", ""] and existing sources [S1, S2], the
            // array becomes [Dir(/p1), S1, S2], so plugin libraries are found first.
            pluginSoDirs.forEach { soDir ->
                if (!TextUtils.isEmpty(soDir)) {
                    val pluginSource = DirectorySoSource(File(soDir), 1)
                    newSources.add(pluginSource)
                    RLog.info(TAG, "addPluginSoSource->$soDir")
                }
            }
            // 插件 so 目录排在原有 so 源之前
            newSources.addAll(sources)
            // The new array replaces the static field before accessibility is turned back off.
            sSoSourcesField.set(null, newSources.toTypedArray())
            sSoSourcesField.isAccessible = false

            // Hermes is loaded only after the reorder, so its native library is searched in the
            // plugin directories first.
            HermesExecutor.loadLibrary()
            RLog.info(TAG, "addPluginSoSource success")
        } catch (e: Throwable) {
            RLog.error(TAG, "addPluginSoSource error", e)
        }
    }

    /**
     * Must be called before anything that reads config. application is stored first because
     * addPluginSoSources passes it to SoLoader.init.
     */
    @JvmStatic
    fun init(application: Application, config: Config) {
        this.application = application
        this.config = config
        addPluginSoSources(config.soDirs)
        // A configured proxy changes React Native's OkHttp client factory and also becomes
        // IRnHttpProxy's default; with no proxy, both are left unchanged.
        config.rnHttpProxy?.let { httpProxy ->
            OkHttpClientProvider.setOkHttpClientFactory(YYRnOkHttpClientFactory(httpProxy))
            IRnHttpProxy.defaultProxy = httpProxy
        }
        if (config.isDebuggableWithDevSupport()) {
        }
    }

    /**
     * Stores the creator and then synchronously notifies the listeners on the caller's thread. A
     * listener added later is not told about creators registered before it.
     */
    fun <T : IRnBridge, M : ReactContextBaseJavaModule> registerBridgeCreator(
        moduleClass: Class<M>,
        creator: IRnBridgeCreator<T, M>
    ) {
        bridgeCreators[moduleClass] = creator
        bridgeCreatorListeners.forEach { listener ->
            listener.onCreatorRegistered(moduleClass, creator)
        }
    }

    @JvmStatic
    fun addReactPackage(reactPackage: ReactPackage) {
        this.reactPackages.add(reactPackage)
    }

    @JvmStatic
    fun addReactPackages(reactPackages: List<ReactPackage>) {
        this.reactPackages.addAll(reactPackages)
    }

    /**
     * Builds a manager without starting it. Object-level packages are added first, then
     * packageClassList. The JS file comes from the common bundle, and dev support is wired with
     * errorHandler. Callers must call createReactContextInBackground themselves.
     */
    fun buildReactInstanceManager(
        context: Context,
        commonBundle: BundleConfig,
        packageClassList: List<Class<out ReactPackage>>?,
        errorHandler: BaseNativeExceptionHandler? = null
    ): ReactInstanceManager {
        val builder =
            ReactInstanceManager.builder()
                .setApplication(context.applicationContext as? Application)
                .setUseDeveloperSupport(isDevSupportEnabled())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackages(reactPackages)
        val packagesBuilder = builder.addPackages(packageClassList)
            .setJSBundleFile(commonBundle.bundleFilePath)
            .setLazyViewManagersEnabled(config.lazyViewManagers)
        val devSupportBuilder = packagesBuilder.configureDevSupport(
            isDevSupportEnabled(),
            errorHandler
        )
        // The TurboModule delegate builder is set only when the global TurboModule flag is on.
        if (ReactFeatureFlags.useTurboModules) {
            devSupportBuilder.setReactPackageTurboModuleManagerDelegateBuilder(
                DefaultTurboModuleManagerDelegate.Builder()
            )
        }
        // Runs before build() so the native error handler is in place before any context is
        // created.
        YYRnGcHelper.installCxxErrorHandler()
        return devSupportBuilder.build()
    }

    /**
     * Builds a manager for the common bundle with a plain BaseNativeExceptionHandler and stores it
     * under the common bundle version. It suspends until the first context-initialised event.
     */
    suspend fun preCreateReactInstanceManager(
        commonBundle: BundleConfig
    ): ReactInstanceManager {
        val builder =
            ReactInstanceManager.builder()
                .setApplication(application)
                .setUseDeveloperSupport(isDevSupportEnabled())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackages(reactPackages)
                .setJSBundleFile(commonBundle.bundleFilePath)
                .setLazyViewManagersEnabled(config.lazyViewManagers)
        val reactInstanceManager = builder.configureDevSupport(
            isDevSupportEnabled(),
            BaseNativeExceptionHandler()
        ).build()
        YYRnGcHelper.installCxxErrorHandler()
        val bundleVersion = commonBundle.bundleVersion
        // Saved before the context exists, so a later startReactInstance for the same common
        // version can pick this instance up while it is still loading.
        ReuseInstanceManager.saveInstance(bundleVersion, reactInstanceManager)
        // Cancelling only logs. The stored instance keeps initialising, and the isActive check
        // keeps a late event from resuming a finished continuation.
        return suspendCancellableCoroutine<ReactInstanceManager> { cont ->
            cont.invokeOnCancellation {
                RLog.warn(TAG, "preCreateReactInstanceManager cancelled, instance:${reactInstanceManager.hashCode()}")
            }

            reactInstanceManager.addReactInstanceEventListener {
                if (cont.isActive) {
                    cont.resume(reactInstanceManager)
                }
            }
            reactInstanceManager.createReactContextInBackground()
        }
    }

    /**
     * 校验 bundle 文件的 hash 是否与记录一致
     */
    private fun checkBundleValid(bundle: BundleConfig): Boolean {
        // An invalid bundle fails at once, before any hashing.
        if (!bundle.isValid()) {
            return false
        }
        val startTime = System.currentTimeMillis()
        val bundleDir = YYRnBundleFileUtil.getBundleVersionDir(bundle.id, bundle.bundleVersion, true)
        // A missing version directory counts as a pass, because there is no recorded hash to
        // compare.
        if (bundleDir == null || !bundleDir.exists()) {
            RLog.warn(TAG, "checkBundleValid fail bundleDir not exist!")
            return true
        }
        val bHash = BundleParserHelper.getBundleConfigHash(bundleDir)
        val bFileHash = MD5Utils.getFileMd5(bundle.bundle)
        RLog.debug(TAG, "bHash: $bHash, bFileHash: $bFileHash")
        // A mismatch is reported only when both hashes are non-empty. Recorded "abc" and file
        // "abd" gives false; a recorded "" gives true.
        if (bHash.isNotEmpty() && bFileHash.isNotEmpty() && bHash != bFileHash) {
            RLog.warn(TAG, "checkBundleValid fail hash not match!")
            return false
        }
        RLog.debug(TAG, "checkBundleValid cost: ${System.currentTimeMillis() - startTime}")
        return true
    }

    /**
     * Loads by bundle id. The recorded pair is used unless a forced upgrade is pending; otherwise
     * a cache-allowed lookup is done. If the chosen business bundle does not list moduleName among
     * its components, it fetches again without cache.
     */
    private suspend fun startRnWithBundleId(
        context: Context,
        bundleId: Int,
        moduleName: String,
        reactPackages: List<Class<out ReactPackage>>,
        errorHandler: JSExceptionHandler?,
        extendRunArgs: ExtendRunArgs
    ): ReactInstanceManager? {
        // Under a forced upgrade the recorder is skipped, so getBundleConfig must supply the pair
        // or the method returns null.
        val cachedPair = if (!YYRnBundleManager.shouldForceUpgrade(bundleId)) {
            getRecordedBundleConfig(bundleId)
        } else {
            null
        }
        val bundlePair = cachedPair
            ?: getBundleConfig(bundleId, true, extendRunArgs = extendRunArgs)
            ?: return null
        if (bundlePair.first.components.contains(moduleName)) {
            // The business bundle time is saved only once a pair is about to be started, not on
            // failed lookups.
            YYRnBundleCache.saveBizBundleTime(bundleId)
            return startReactInstance(
                context,
                bundlePair.first,
                bundlePair.second,
                moduleName,
                reactPackages,
                errorHandler,
                extendRunArgs
            )
        }
        RLog.info(TAG, "cached bundle not contains module->$moduleName, request new")
        // The fresh pair is started without checking components again, so a module still missing
        // here is left to the React layer.
        val newBundlePair = getBundleConfig(bundleId, false, extendRunArgs = extendRunArgs) ?: return null
        YYRnBundleCache.saveBizBundleTime(bundleId)
        return startReactInstance(
            context,
            newBundlePair.first,
            newBundlePair.second,
            moduleName,
            reactPackages,
            errorHandler,
            extendRunArgs
        )
    }

    private fun getRecordedBundleConfig(bundleId: Int): Pair<BundleConfig, BundleConfig>? {
        // Both halves must be recorded: the business bundle by id, then its common bundle by the
        // business bundle's commonVersion. If either is missing, the result is null.
        val bizConfig = YYRnBundleRecorder.findBundleById(bundleId) ?: return null
        val commonConfig = YYRnBundleRecorder.findBundleByVersion(bizConfig.commonVersion) ?: return null
        RLog.info(TAG, "use bundleConfig from cache!")
        return bizConfig to commonConfig
    }

    /**
     * Central start routine. It records the load, rejects invalid business bundles, stores
     * versions in config, then reuses or builds a manager for the common version. It attaches the
     * bundle info and resumes once the React context is active.
     */
    @Suppress("DEPRECATION")
    private suspend fun startReactInstance(
        context: Context,
        bizBundle: BundleConfig,
        commonBundle: BundleConfig,
        moduleName: String,
        packageClassList: List<Class<out ReactPackage>>,
        errorHandler: JSExceptionHandler? = null,
        extendRunArgs: ExtendRunArgs
    ): ReactInstanceManager? {
        val loadSession = extendRunArgs.loadSession
        val isPreload = extendRunArgs.isPreload
        // The load is recorded before validation, so the invalid branch must unrecord both bundles
        // to undo it.
        YYRnBundleRecorder.recordBundleLoad(commonBundle, bizBundle)
        if (!bizBundle.isValid()) {
            YYRnBundleRecorder.recordBundleUnload(commonBundle)
            YYRnBundleRecorder.recordBundleUnload(bizBundle)
            RLog.warn(TAG, "#bundleLoad fail bundle invalid!")
            return null
        }
        // 加载开销
        val costTag = BundleLoadTrace.startTrace("ct_res_load_cost_time")
        BundleLoadTrace.beginCommonCost(costTag)
        BundleLoadStageManager.reportStartCommonLoadScript(loadSession, commonBundle)
        RLog.info(
            TAG,
            "#bundleLoad start bizId:${bizBundle.id}, bizName:${bizBundle.name}, moduleName:${moduleName}, isPreload: ${isPreload}, bizVersion:${bizBundle.bundleVersion}, " +
                    "commonId:${commonBundle.id}, commonVersion:${commonBundle.bundleVersion}",
        )
        try {
            // Version maps in config are optional; a null map skips the put. Any exception while
            // writing is logged and ignored so loading continues.
            commonBundle.bundleVersion?.let {
                config.containerVersions?.put(
                    commonBundle.id,
                    it
                )
            }
            bizBundle.bundleVersion?.let {
                config.bundleVersions?.put(
                    bizBundle.id,
                    it
                )
            }
        } catch (ex: Exception) {
            RLog.warn(TAG, "#set loadConfig error: $ex")
        }
        // The lookup is keyed by the common bundle version, so different business bundles that
        // share a common version share one manager.
        var reactInstanceManager = ReuseInstanceManager.getInstance(commonBundle.bundleVersion)
        if (reactInstanceManager != null) {
            RLog.info(TAG, "reuse instance ${hashCode()}")
        } else {
            // Only a newly built manager gets a BundleNativeExceptionHandler bound to this module
            // and pair. A reused manager keeps the handler it was built with.
            reactInstanceManager = buildReactInstanceManager(context, commonBundle, packageClassList,
                BundleNativeExceptionHandler(moduleName, bizBundle, commonBundle, isPreload, errorHandler))
            ReuseInstanceManager.saveInstance(commonBundle.bundleVersion, reactInstanceManager)
        }
        val instanceManager: ReactInstanceManager = reactInstanceManager
        // Cancelling only logs; the manager stays stored and may still finish initialising.
        return suspendCancellableCoroutine<ReactInstanceManager?> { cont ->
            cont.invokeOnCancellation {
                RLog.warn(TAG, "createCommonReactInstanceManager cancelled, instance:${instanceManager.hashCode()}")
            }
            // Shared by both branches below: it schedules the delayed statistics, then resumes
            // only if the continuation is still active.
            val reactInitializedAction: (ReactContext) -> Unit = {
                scheduleLoadStatistics(
                    commonBundle.id.toString(),
                    commonBundle.bundleVersion.orEmpty(),
                    bizBundle.id.toString(),
                    bizBundle.bundleVersion.orEmpty(),
                    moduleName,
                    isPreload
                )
                if (cont.isActive) {
                    cont.resume(instanceManager)
                }
            }
            val loadedBundleInfo = RnContainerModule.LoadedBundleInfo(commonBundle, arrayOf(bizBundle), moduleName)
            loadedBundleInfo.extraInfo = extendRunArgs.context
            // The business bundle info is attached before the context check, so a reused,
            // already-running manager is updated before the caller resumes.
            instanceManager.applyLoadedBundleInfo(loadedBundleInfo)
            val currentReactContext = instanceManager.getCurrentReactContext()
            // A reused manager with an active instance resumes at once. A fresh or still-loading
            // one waits for the event instead.
            if (currentReactContext != null && currentReactContext.hasActiveReactInstance()) {
                reactInitializedAction(currentReactContext)
            } else {
                instanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {
                    override fun onReactContextInitialized(context: ReactContext) {
                        // The listener removes itself first, so it fires for one initialisation
                        // only; each load on a reused manager adds its own.
                        instanceManager.removeReactInstanceEventListener(this)
                        RLog.info(TAG, "#bundleLoad moduleName:$moduleName, bizVersion:${bizBundle.bundleVersion}, commonVersion:${commonBundle.bundleVersion}")
                        reactInitializedAction(context)
                    }
                })
                // Starting again is harmless for a manager that is already loading from preCreate,
                // because the listener above still receives its event.
                instanceManager.createReactContextInBackground()
            }
        }
    }

    private fun scheduleLoadStatistics(
        commonId: String,
        commonVersion: String,
        bizId: String,
        bizVersion: String,
        moduleName: String,
        isPreload: Boolean
    ) {
        // Delayed 1000 ms so an exception handler has time to mark the module as handled before
        // the result is judged.
        mainHandler.postDelayed({
            reportBundleLoadResult(
                commonId, commonVersion, bizId, bizVersion, moduleName, isPreload
            )
        }, 1000L)
    }

    /**
     * 1s 后执行统计
     * 异常已经处理,不做统计；
     * 异常未处理, 做标准加载通路统计
     */
    private fun reportBundleLoadResult(
        commonId: String,
        commonVersion: String,
        bizId: String,
        bizVersion: String,
        moduleName: String,
        isPreload: Boolean
    ) {
        // If the handler marked this module, the mark is cleared and nothing is reported.
        // Otherwise a success (0, 0) result is sent. The mark is keyed by module name and used up
        // once.
        if (!BundleNativeExceptionHandler.isHandled(moduleName)) {
            BundleLoadTrace.reportLoadResult(
                "ct_res_loadresult_statistics",
                commonId,
                commonVersion,
                bizId,
                bizVersion,
                0,
                0,
                isPreload
            )
        } else {
            BundleNativeExceptionHandler.removeHandled(moduleName)
        }
    }

    private suspend fun getBizBundleConfig(
        bundleId: Int?,
        bizBundleFile: String,
        extendRunArgs: ExtendRunArgs
    ): BundleConfig? {
        // The recorder is asked first (bundleId may be null). Parsing the file runs only on a
        // miss, capped at 5000 ms, and a timeout gives null.
        val cachedConfig = YYRnBundleRecorder.findBundleById(bundleId)
        if (cachedConfig != null) {
            RLog.info(TAG, "use biz bundleConfig from cache!")
            return cachedConfig
        }
        return withTimeoutOrNull(5000L) {
            parseBizBundleConfig(bizBundleFile, bundleId, extendRunArgs)
        }
    }

    /**
     * Loads from file paths: parse the business bundle, resolve its common bundle, trigger an
     * update check when no forced upgrade is pending, record the path-to-id mapping, then start.
     */
    private suspend fun createReactInstanceFromBundleFiles(
        context: Context,
        bundleId: Int?,
        commonBundleFile: String,
        bizBundleFile: String,
        moduleName: String,
        reactPackages: List<Class<out ReactPackage>>,
        errorHandler: JSExceptionHandler? = null,
        extendRunArgs: ExtendRunArgs
    ): ReactInstanceManager? {
        var parseBizBundle = getBizBundleConfig(bundleId, bizBundleFile, extendRunArgs)
        // A parse failure or timeout is reported with the literal "bizBundleFile" as the business
        // id and code 205.
        if (parseBizBundle == null) {
            RLog.info(
                TAG,
                "createCommonReactInstanceManager parseBiz fail->%s",
                bizBundleFile
            )
            BundleLoadTrace.reportLoadResult(
                "ct_res_loadresult_statistics",
                "",
                "",
                "bizBundleFile",
                "",
                1,
                205,
                extendRunArgs.isPreload
            )
            return null
        }
        val isForceUpgrade = YYRnBundleManager.shouldForceUpgrade(bundleId)
        var parseCommonBundleConfig: BundleConfig? = null
        // Under a forced upgrade a fresh pair is fetched with a 10000 ms limit. On success both
        // bundles are replaced; on failure the common bundle falls through to file parsing below.
        if (isForceUpgrade) {
            val newBundlePair =
                getBundleConfig(parseBizBundle.id, false, 10000L, extendRunArgs)
            if (newBundlePair != null) {
                RLog.info(TAG, "createCommonReactInstanceManager version priority update success")
                parseBizBundle = newBundlePair.first
                parseCommonBundleConfig = newBundlePair.second
            }
        } else {
            parseCommonBundleConfig = YYRnBundleRecorder.findBundleByVersion(parseBizBundle.commonVersion)
        }
        // Reached when neither the upgrade nor the recorder gave a common bundle. The common file
        // is parsed against the current business bundle within 10000 ms.
        if (parseCommonBundleConfig == null) {
            parseCommonBundleConfig = withTimeoutOrNull(10000L) {
                createCommonBundleConfig(commonBundleFile, parseBizBundle, extendRunArgs)
            }
        }
        if (!isForceUpgrade) {
            // The update check runs only when no forced upgrade is pending, because that path
            // already fetched the newest pair.
            YYRnBundleManager.checkUpdateById(parseBizBundle.id, extendRunArgs.context)
        }
        if (parseCommonBundleConfig == null) {
            RLog.info(
                TAG,
                "createCommonReactInstanceManager parseCommon fail->%s",
                commonBundleFile
            )
            BundleLoadTrace.reportLoadResult(
                "ct_res_loadresult_statistics",
                "parseCommon",
                "",
                "",
                "",
                1,
                206,
                extendRunArgs.isPreload
            )
            return null
        }
        RLog.info(
            TAG,
            "#bundleLoad createCommonReactInstanceManager-> moduleName:${moduleName}, bizBundleFile:${bizBundleFile}, parsedBizBundle:${parseBizBundle.bundle}, " +
                    "commonBundleFile:${commonBundleFile}, parsedCommonBundle:${parseCommonBundleConfig.bundle}",
        )
        try {
            // Maps the business file path to its parsed id; a null map skips this, and exceptions
            // are only logged.
            config.bundlePathIds?.put(
                bizBundleFile,
                parseBizBundle.id
            )
        } catch (e: Exception) {
            RLog.warn(TAG, "#bizIdPathCofig ex:$e")
        }
        return startReactInstance(
            context,
            parseBizBundle,
            parseCommonBundleConfig,
            moduleName,
            reactPackages,
            errorHandler,
            extendRunArgs
        )
    }

    /**
     * Gets a business/common pair for bizId. Stage one loads bundle info, allowing 30000 ms with
     * cache and 5000 ms without. Stage two completes the config load within timeout, or
     * config.bundleDownTimeout when timeout is null.
     */
    private suspend fun getBundleConfig(
        bizId: Int,
        useCache: Boolean,
        timeout: Long? = null,
        extendRunArgs: ExtendRunArgs
    ): Pair<BundleConfig, BundleConfig>? {
        val bundleInfoList = withTimeoutOrNull(if (useCache) 30000L else 5000L) {
            loadBundlePair(bizId, useCache)
        }
        // Both bundles are tagged with the current load session before completion so later stages
        // report under it.
        bundleInfoList?.let {
            it.first.loadSession = extendRunArgs.loadSession
            it.second.loadSession = extendRunArgs.loadSession
        }
        if (bundleInfoList == null) {
            RLog.warn(TAG, "getBundleConfig not found bundleInfo->bundleId:$bizId")
            BundleLoadTrace.reportLoadResult(
                "ct_res_loadresult_statistics",
                "",
                "",
                bizId.toString(),
                "",
                1,
                204,
                extendRunArgs.isPreload
            )
            // Only cache-allowed calls fall back to YYRnBundleCache. The business config and its
            // common config must both be present, or the result is null.
            if (useCache) {
                val bizConfig = YYRnBundleCache.getCacheConfig(bizId, true)
                    ?: return null
                val commonConfig = YYRnBundleCache.findBundleConfig(bizConfig.commonVersion)
                    ?: return null
                RLog.info(TAG, "getBundleConfig parsed from cache")
                return bizConfig to commonConfig
            }
            return null
        }
        // Example: startRnWithBundleId passes no timeout, so config.bundleDownTimeout applies,
        // while a forced upgrade from the file path passes 10000 ms. A timeout here returns null.
        return withTimeoutOrNull(timeout ?: config.bundleDownTimeout) {
            YYRnBundleManager.completeBundleConfigLoad(
                bizId,
                extendRunArgs,
                bundleInfoList
            )
        }
    }

    /**
     * Loads one self-contained bundle without a common part. It parses within 5000 ms and builds
     * with mainModulePath. The manager is returned unstarted; its listener only logs.
     */
    private suspend fun createReactInstanceFromJsBundle(
        context: Context,
        jsBundleFile: String,
        mainModulePath: String,
        moduleName: String,
        packageClassList: List<Class<out ReactPackage>>,
        errorHandler: JSExceptionHandler? = null
    ): ReactInstanceManager? {
        val parsedBundle = withTimeoutOrNull(5000L) {
            parseBundleFile(jsBundleFile)
        }
        if (parsedBundle == null) {
            RLog.warn(
                TAG,
                "createReactInstanceManager parse bundle fail ${jsBundleFile}, $mainModulePath  $moduleName"
            )
            return null
        }
        RLog.info(
            TAG,
            "createReactInstanceManager-> ${jsBundleFile}, $mainModulePath ${parsedBundle} $moduleName"
        )
        val builder =
            ReactInstanceManager.builder()
                .setApplication(application)
                .setUseDeveloperSupport(isDevSupportEnabled())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackages(reactPackages)
        // The current activity is set only when context is an Activity; an application context
        // leaves it unset.
        val activity = context as? Activity
        val reactInstanceManager = builder.addPackages(
            packageClassList
        ).setJSBundleFile(parsedBundle.bundleFilePath)
            .setJSMainModulePath(mainModulePath)
            .also { b -> activity?.let { b.setCurrentActivity(it) } }
            .setLazyViewManagersEnabled(config.lazyViewManagers)
        val exceptionHandler =
            BundleNativeExceptionHandler(moduleName, parsedBundle, null, isPreload = false, errorHandler)
        val devSupportBuilder = reactInstanceManager.configureDevSupport(
            isDevSupportEnabled(),
            exceptionHandler
        )
        YYRnGcHelper.installCxxErrorHandler()
        return devSupportBuilder.build().apply {
            addReactInstanceEventListener {
                RLog.info(TAG, "createReactInstanceManager onReactContextInitialized-> ${jsBundleFile}, $mainModulePath $parsedBundle $moduleName")
            }
            this@YYReactInstanceManager.initialized = true
        }
    }

    /**
     * 内置包配置
     */
    fun getBuiltInBundleConfig(bundleId: Int): Config.BuiltInBundleConfig? {
        // Returns null when no built-in map is configured or the id has no entry.
        return config.builtInBundles?.get(bundleId)
    }


    /**
     * 更新内置包的加载策略
     */
    fun updateBundleLoadStrategy(bundleId: Int, strategy: YYReactNativeLauncher.BuiltInBundleLoadStrategy) {
        // Changes the shared config entry in place; ids without a built-in entry are ignored.
        val bundleConfig = config.builtInBundles?.get(bundleId)
        if (bundleConfig != null) {
            bundleConfig.loadStrategy = strategy
            RLog.info(TAG, "updateBundleLoadStrategy id: $bundleId, strategy: $strategy")
        }
    }

    /**
     * 批量更新内置包的加载策略
     */
    fun updateBundleLoadStrategies(data: List<Pair<Int, YYReactNativeLauncher.BuiltInBundleLoadStrategy>>) {
        // Applied in list order, so a later pair with the same id wins.
        data.forEach {
            updateBundleLoadStrategy(it.first, it.second)
        }
    }

    /**
     * 创建ReactInstanceManager
     */
    suspend fun createReactInstanceManager(
        context: Context?,
        loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo,
        errorHandler: JSExceptionHandler?,
        isPreload: Boolean = false
    ): ReactInstanceManager? {
        val loadSession = BundleLoadStageManager.startLoad(loadInfo)
        if (context == null) {
            RLog.warn(TAG, "createReactInstanceManager context is null")
            BundleLoadTrace.reportLoadResult(
                "ct_res_loadresult_statistics",
                null,
                "",
                loadInfo.bundleId?.toString(),
                "",
                1,
                201,
                isPreload
            )
            return null
        }
        // New-architecture libraries are loaded before any path runs, preload or not.
        YYNewArchitectureEntryPoint.loadLibraries(loadInfo.dynamicNewArchSoList)
        // Preload requests skip both the debug creator and the preload pool, so they always build
        // from bundle data.
        if (!isPreload) {
            DebugInjectManager.reactInstanceCreator?.let { creator ->
                val debugInstanceManager =
                    creator.createReactInstanceManager(
                        context, loadInfo.mainModulePath, loadInfo.moduleName, loadInfo.packages,
                        LocalNativeExceptionHandler(null, loadInfo.moduleName, errorHandler)
                    )
                if (debugInstanceManager != null) {
                    // The debug manager gets only the module name as bundle info; no bundle
                    // configs are attached.
                    debugInstanceManager.applyLoadedBundleInfo(RnContainerModule.LoadedBundleInfo(moduleName = loadInfo.moduleName))
                    initialized = true
                    return debugInstanceManager
                }
            }
            // A pulled preload instance gets a LoadedBundleInfo already marked loaded, merged into
            // its existing info and not replacing it.
            PreloadManager.pullInstance(loadInfo, errorHandler)?.let { preloadInstance ->
                RLog.info(TAG, "createReactInstanceManager use preload instance")
                val loadedBundleInfo = RnContainerModule.LoadedBundleInfo(moduleName = loadInfo.moduleName)
                loadedBundleInfo.loaded = true
                loadedBundleInfo.extraInfo = loadInfo.context
                preloadInstance.mergeLoadedBundleInfo(loadedBundleInfo)
                return preloadInstance
            }
        }

        // A bundle id takes priority over any paths in loadInfo. A built-in entry loads from its
        // common and business aliases; without one, the id path is used.
        if (loadInfo.bundleId != null) {
            // 内置包配置
            val builtInBundleConfig = getBuiltInBundleConfig(loadInfo.bundleId)
            if (builtInBundleConfig != null) {
                RLog.info(TAG, "createCommonReactInstanceManager load from builtIn")
                return createReactInstanceFromBundleFiles(
                    context,
                    loadInfo.bundleId,
                    builtInBundleConfig.commonAlias,
                    builtInBundleConfig.bizAlias,
                    loadInfo.moduleName,
                    loadInfo.packages,
                    errorHandler,
                    ExtendRunArgs.create(loadSession, isPreload, loadInfo.context)
                )
            }
            return startRnWithBundleId(
                context,
                loadInfo.bundleId,
                loadInfo.moduleName,
                loadInfo.packages,
                errorHandler,
                ExtendRunArgs.create(loadSession, isPreload, loadInfo.context)
            )
        }
        // FULL needs only bundlePath; mainModulePath defaults to "index". For example, bundleId
        // null, FULL, path "x.bundle" goes to createReactInstanceFromJsBundle with "index".
        if (loadInfo.loadType == YYReactNativeLauncher.BundleLoadType.FULL) {
            if (TextUtils.isEmpty(loadInfo.bundlePath)) {
                RLog.info(TAG, "createReactInstanceManager error bundlePath isEmpty")
                return null
            }
            return createReactInstanceFromJsBundle(
                context,
                loadInfo.bundlePath!!,
                loadInfo.mainModulePath ?: "index",
                loadInfo.moduleName,
                loadInfo.packages,
                errorHandler,
            )
        }
        // The remaining split mode needs both the common and business paths; if either is empty,
        // code 202 is reported and null is returned.
        if (TextUtils.isEmpty(loadInfo.commonBundlePath) || TextUtils.isEmpty(loadInfo.bundlePath)) {
            RLog.info(TAG, "createReactInstanceManager error pathEmpty-> commonBundlePath:${loadInfo.commonBundlePath}, bizBundlePath:${loadInfo.bundlePath}")
            BundleLoadTrace.reportLoadResult(
                "ct_res_loadresult_statistics",
                loadInfo.commonBundlePath,
                "",
                loadInfo.bundlePath,
                "",
                1,
                202,
                isPreload
            )
            return null
        }
        return createReactInstanceFromBundleFiles(
            context,
            loadInfo.bundleId,
            loadInfo.commonBundlePath!!,
            loadInfo.bundlePath!!,
            loadInfo.moduleName,
            loadInfo.packages,
            errorHandler,
            ExtendRunArgs.create(loadSession, isPreload, loadInfo.context)
        )
    }

    /**
     * Copy-on-write, so registerBridgeCreator iterates a snapshot while listeners are added or
     * removed from other threads.
     */
    val bridgeCreatorListeners = CopyOnWriteArrayList<OnBridgeCreatorRegisterListener>()

    /**
     * Called after the creator is already stored in bridgeCreators, so a listener can read the map
     * and see the new entry.
     */
    interface OnBridgeCreatorRegisterListener {
        fun onCreatorRegistered(
            moduleClass: Class<out ReactContextBaseJavaModule>,
            creator: IRnBridgeCreator<out IRnBridge, out ReactContextBaseJavaModule>
        )
    }
}
