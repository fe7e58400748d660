/*
 * Loads resident React Native bundles in the background. `start` keeps biz bundles marked
 * START_BACK that no debug instance has claimed, groups them by common version and loads each
 * group in parallel on the IO dispatcher. For each group, one BackgroundReactInstanceManager per
 * common version is created or reused from the shared map and awaited until its ReactContext
 * exists. Each biz bundle that is not yet running is then resolved to a file, from built-in config
 * or through the parser, and handed to that manager. The map is guarded by synchronizing on itself
 * and also holds debug instances; `removeInstance` drops and destroys managers, and
 * `containsBundle` checks them all.
 */
package com.yy.mobile.reactnative.manager.background

import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactContext
import com.facebook.soloader.SoLoader
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUnpacker
import com.yy.mobile.reactnative.extends_.YYRnGlobalScope
import com.yy.mobile.reactnative.extends_.destroyOnJsQueueThread
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.YYRnStore
import com.yy.mobile.reactnative.manager.config.Config
import com.yy.mobile.reactnative.manager.debug.DebugInjectManager
import com.yy.mobile.reactnative.manager.gc.YYRnGcHelper
import com.yy.mobile.reactnative.manager.newarch.YYNewArchitectureEntryPoint
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 后台加载器
 */
object BackgroundLoadManager {

    private const val TAG = "YYRn-BackgroundLoadManager"
    /**
     * 加载任务
     */
    private var loadJob: Job? = null

    /**
     * 已创建背景后台bundle的管理器列表
     */
    private val reactInstanceManagers: HashMap<String, BaseBackgroundInstanceManager> by lazy { hashMapOf() }

    /**
     * 供后台bundle创建ReactInstanceManager使用的ReactPackages
     */
    var reactPackages: List<Class<out ReactPackage>>? = null

    /**
     * Once true, loadDebugBizInstanceList returns the cached debugBizIds without asking the debug
     * creator again; it is set only after debugBizIds has been assigned, so a reader that sees
     * true also sees the list.
     */
    @Volatile
    private var debugListLoaded = false

    /**
     * debug模式下由调试实例加载的bizId列表
     */
    private var debugBizIds: List<Int> = emptyList()

    /**
     * 开始加载常驻bundle
     * 只加载startMode为START_BACK且不在debug列表中的bundle
     */
    fun start(bundleListData: BundleListData) {
        // A previous load is cancelled so that repeated start calls do not run two loads at once;
        // cancellation is cooperative and only takes effect at the old job's next suspension
        // point.
        loadJob?.cancel()
        RLog.info(TAG, "start load")

        // Native libraries are initialised before any manager can be created; a failure is only
        // logged, and loading still goes ahead.
        if (!SoLoader.isInitialized()) {
            try {
                SoLoader.init(YYReactInstanceManager.application, false)
            } catch (throwable: Throwable) {
                RLog.logThrowable(TAG, "SoLoader.init fail", throwable)
            }
        }

        loadJob = YYRnGlobalScope.launch(Dispatchers.IO) {
            // 只允许将标记为start back的bundle才进行加载
            val debugBizInstanceList = loadDebugBizInstanceList()
            // A bundle is kept only when its startMode equals START_BACK and its id is not in the
            // ids returned for debug instances.
            val backgroundBundles = bundleListData.bizBundles
                .filter {
                    it.startMode == BizBundle.StartMode.START_BACK.value
                            && !debugBizInstanceList.contains(it.id)
                }

            // 先对需要加载的bundle进行分组，相同版本的通用bundle需要加载的biz被合并在一起，只需要单独加载一次
            val bundlesMap = LinkedHashMap<String, MutableList<BizBundle>>()
            // Grouping example: biz A and B with commonVersion "1" and C with "2" give {"1": [A,
            // B], "2": [C]}, so common "1" is set up once for two biz bundles; LinkedHashMap keeps
            // first-seen order.
            backgroundBundles.forEach {
                bundlesMap.getOrPut(it.commonVersion) {
                    arrayListOf()
                }.add(it)
            }

            val targetMap = LinkedHashMap<CommonBundle?, List<BizBundle>>()
            bundlesMap.forEach { (ver, biz) ->
                val keyBundle = bundleListData.commonBundles.find { it.version == ver }
                targetMap[keyBundle] = biz
            }

            // This is reached when no bundle passed the filter, so no async work is started.
            if (targetMap.isEmpty()) {
                RLog.info(TAG, "loadBackgroundBundles empty background bundles")
                return@launch
            }

            // 每个commonVersion与其下的bizList开始并行加载
            targetMap.map { (commonBundle, bizList) ->
                async {
                    // Groups with a null common bundle produce a null result and load nothing;
                    // awaitAll suspends the job until every group has finished.
                    commonBundle?.let {
                        loadBackgroundBundle(it, bizList)
                    }
                }
            }.awaitAll()
        }
    }

    /**
     * 加载指定commonBundle和bizBundle
     */
    private suspend fun loadBackgroundBundle(
        commonBundle: CommonBundle,
        bizBundles: List<BizBundle>
    ) {
        // If the manager cannot be created, or its context comes back null, every biz bundle in
        // this group is skipped.
        val manager = getReactInstanceManager(commonBundle) ?: return
        bizBundles.forEach {
            // Bundles the manager already runs are not loaded again.
            if (!manager.isBundleRunning(it.id)) {
                var buildInConfig =
                    YYReactInstanceManager.config.builtInBundles?.get(it.id)
                RLog.debug(TAG,"loadBackgroundBundle buildIn for ${it.id} is:$buildInConfig")
                // An entry in builtInBundles for this id selects the built-in path, which may
                // still fall back to the server config.
                val bundleFile = if (buildInConfig != null) {
                    loadBuildInBizBundle(commonBundle, it, buildInConfig, it.id)
                } else loadBizBundle(it)

                // A null file means parsing or the existence check failed, and that biz bundle is
                // skipped without stopping the rest.
                bundleFile?.let { file ->
                    manager.loadBizBundle(it, file)
                }
            }
        }
    }

    /**
     * 获取指定的ReactInstanceManager，不存在的话，根据CommonBundle创建
     */
    private suspend fun getReactInstanceManager(commonBundle: CommonBundle): BackgroundReactInstanceManager? {
        // The lookup uses the common version as the key; an entry that is not a
        // BackgroundReactInstanceManager counts as absent and is replaced by a new one. The lock
        // is not held while creating, only while reading and writing the map.
        val targetManager = synchronized(reactInstanceManagers) {
            reactInstanceManagers[commonBundle.version] as? BackgroundReactInstanceManager
        } ?: createReactInstanceManager(commonBundle)?.also {
            synchronized(reactInstanceManagers) {
                reactInstanceManagers[commonBundle.version] = it
            }
        } ?: return null
        // A manager whose context already exists is returned without waiting.
        if (targetManager.getReactInstanceManager().getCurrentReactContext() != null) {
            return targetManager
        }
        // 等待ReactContext初始化完成
        return suspendCancellableCoroutine { cont ->
            val instanceManager = targetManager.getReactInstanceManager()
            // The guard stops a second resume, because the listener can be called both by the
            // instance manager and directly at the end of this block.
            val done = AtomicBoolean(false)
            val listener = object : ReactInstanceEventListener {
                override fun onReactContextInitialized(context: ReactContext?) {
                    // The listener removes itself at once, so later context re-initialisations do
                    // not reach it.
                    instanceManager.removeReactInstanceEventListener(this)
                    if (cont.isActive && done.compareAndSet(false, true)) {
                        // A null context resumes with null, so the caller treats the group as
                        // failed.
                        if (context == null)
                            cont.resume(null)
                        else {
                            RLog.info(TAG, "getReactInstanceManager initialized:%s", commonBundle.version)
                            cont.resume(targetManager)
                        }
                    }
                }

            }
            instanceManager.addReactInstanceEventListener(listener)
            // If the coroutine is cancelled while waiting, the listener is unregistered so the
            // instance manager does not keep a reference to it.
            cont.invokeOnCancellation { instanceManager.removeReactInstanceEventListener(listener) }
            // Checking again after registering covers a context that finished initialising between
            // the first check and addReactInstanceEventListener.
            val current = instanceManager.getCurrentReactContext()
            if (current != null) {
                listener.onReactContextInitialized(current)
            }
        }
    }



    /**
     * 获取指定bundleId的bundle文件
     */
    private suspend fun loadBizBundle(bize: BizBundle): File? {
        // Parsing is tried up to three times, one second apart, and stops at the first non-null
        // result.
        val biz = retryTask {
            YYRnBundleParser.parseBizBundleAsync(bize,true)
        } ?: return null
        val file = File(biz.backgroundBundleFile)
        if (!file.exists()) {
            RLog.error(
                TAG, "loadBizBundle background bundleFile not exists-> bundleId: %d, file: %s",
                bize.id, biz.backgroundBundleFile
            )
            return null
        }
        return file
    }

    /**
     * 加载内置biz bundle，内置common版本不匹配时改用服务端配置
     */
    private suspend fun loadBuildInBizBundle(
            commonBundle: CommonBundle,
            bizBundle: BizBundle,
            buildInConfig: Config.BuiltInBundleConfig,
            bundleId: Int?
    ): File? {
        // The built-in biz parse gets 5 seconds; a timeout and a null parse both lead to the
        // failure report below.
        val parseBiz = withTimeoutOrNull(5000L) {
            val bizCompleted = BundleUnpacker.getPackAlgorithm(buildInConfig.bizAlias, "YYRn-BackgroundLoadManager#YYRnBundleParser.parseBizBundle")
            return@withTimeoutOrNull YYRnBundleParser.parseFileBundle(buildInConfig.bizAlias, bizCompleted, bundleId)
        }
        if (parseBiz == null) {
            RLog.info(TAG, "loadBuildInBizBundle parseBiz fail->%s", buildInConfig.bizAlias)
            // The failure is reported through the load trace before returning null.
            BundleLoadTrace.reportLoadResult(
                    "ct_res_loadresult_statistics",
                    "",
                    "",
                    "bizBundleFile",
                    "",
                    1,
                    205
            )
            return null
        }

        // The built-in common file is tried first, with a 10-second limit, and the stored common
        // for the biz's commonVersion is the fallback; a null commonVersion is looked up as "".
        val commonCompleted = withTimeoutOrNull(10000L) {
            val commonCompleted = BundleUnpacker.getPackAlgorithm(buildInConfig.commonAlias, "YYRn-BackgroundLoadManager#YYRnBundleParser.parseCommon")
            return@withTimeoutOrNull YYRnBundleParser.parseCommonFile(buildInConfig.commonAlias, parseBiz.commonVersion, commonCompleted)
                    ?: YYRnStore.getCommon(parseBiz.commonVersion ?: "")?.let { YYRnBundleParser.parseCommonBundle(it) }
        }

        RLog.debug(TAG,"parse common, buildInCommonConfig:$commonCompleted")

        // Built-in wins only if its common version equals the server's and the strategy is not
        // VERSION_PRIORITY. With built-in "1.2", server "1.2" and SPEED_PRIORITY, parseBiz is
        // used; with server "1.3", or a null commonCompleted, the server config is parsed instead.
        val buildInConfigWin = commonCompleted?.bundleVersion == commonBundle.version
                && buildInConfig.loadStrategy != YYReactNativeLauncher.BuiltInBundleLoadStrategy.VERSION_PRIORITY

        val bundleConfig = if (buildInConfigWin) {
            parseBiz
        } else {
            // If the server parse fails after its retries, the built-in path gives no file at all.
            val serverConfig = retryTask {
                YYRnBundleParser.parseBizBundleAsync(bizBundle,true)
            } ?: return null
            RLog.info(TAG, "loadBuildInBizBundle from server, strategy:" + buildInConfig.loadStrategy + " commonVersion:" + commonBundle.version + ", buildInCommonVersion:" + commonCompleted?.bundleVersion)
            serverConfig
        }

        // This update check runs under SPEED_PRIORITY whichever config won.
        if (buildInConfig.loadStrategy == YYReactNativeLauncher.BuiltInBundleLoadStrategy.SPEED_PRIORITY) {
            YYRnBundleManager.checkUpdateById(bizBundle.id, "")
        }

        try {
            // The alias-to-id mapping is recorded even when the server config was chosen; an
            // exception here is only logged and does not stop loading.
            YYReactInstanceManager.config.bundlePathIds.put(buildInConfig.bizAlias, bizBundle.id)
        } catch (e: Exception) {
            RLog.error(TAG, "bizIdPathCofig ex:$e")
        }
        RLog.info(TAG, "loadBuildInBizBundle, bizId: %s, version:%s", bundleConfig.id, bundleConfig.bundleVersion)

        val file = File(bundleConfig.backgroundBundleFile)
        if (!file.exists()) {
            RLog.info(
                TAG, "loadBuildInBizBundle background bundleFile not exists-> bundleId: %d, file: %s",
                bizBundle.id, bundleConfig.backgroundBundleFile
            )
            return null
        }
        return file
    }

    /**
     * 释放背景后台bundle管理器
     */
    fun removeInstance(instance: BaseBackgroundInstanceManager) {
        // Every entry holding this instance is removed, whatever its key, so debug entries are
        // removed too.
        synchronized(reactInstanceManagers) {
            reactInstanceManagers.entries.removeAll {
                (it.value == instance).also { b ->
                    if (b) RLog.info(TAG, "removeInstance-> %s", it.key)
                }
            }
        }
        // The instance is released through the GC helper first, then destroyed, then the JS-queue
        // destroy runs.
        val mng = instance.getReactInstanceManager()
        YYRnGcHelper.release(mng)

        mng.destroy()

        mng.destroyOnJsQueueThread(false, -1)
    }

    /**
     * 加载debug模式下由调试实例创建的后台实例，返回其bizId列表，只加载一次
     */
    private suspend fun loadDebugBizInstanceList(): List<Int> {
        if (debugListLoaded) {
            return debugBizIds
        }

        // A null application returns an empty list without setting debugListLoaded, so a later
        // call tries again.
        val app = YYReactInstanceManager.application ?: return emptyList()

        val creator = DebugInjectManager.reactInstanceCreator
        if (creator == null) {
            debugBizIds = emptyList()
        } else {
            val debugBackgroundInstances = creator.getBackgroundInstances(app, reactPackages)
            if (debugBackgroundInstances == null) {
                debugBizIds = emptyList()
            }else{
                val debugIds = mutableListOf<Int>()
                // Debug managers are stored under keys "0debug_", "1debug_" and so on, which never
                // equal a common version, so getReactInstanceManager never reuses them, while
                // containsBundle and removeInstance still see them. Each entry's value holds the
                // biz ids that instance serves.
                debugBackgroundInstances.entries.forEachIndexed { index, entry ->
                    synchronized(reactInstanceManagers) { reactInstanceManagers["${index}debug_"] = entry.key }
                    debugIds.addAll(entry.value)
                }
                debugBizIds = debugIds
            }
        }
        debugListLoaded = true
        return debugBizIds
    }

    /**
     * 创建指定commonBundle的ReactInstanceManager
     */
    private suspend fun createReactInstanceManager(
        commonBundle: CommonBundle,
        delayTimeMills: Long = 0
    ): BackgroundReactInstanceManager? {
        // start always reaches this with the default 0, so no delay happens on that path.
        if (delayTimeMills > 0) {
            delay(delayTimeMills)
        }

        val commonConfig = retryTask {
            YYRnBundleParser.parseCommonBundle(commonBundle)
        }


        if (commonConfig == null) {
            RLog.info(
                TAG, "createReactInstanceManager fail, not found bundleConfig, commonVersion:%s",
                commonBundle.version
            )
            return null
        }

        val application = YYReactInstanceManager.application
        if (application == null) {
            RLog.info(TAG, "createReactInstanceManager fail, YYReactInstanceManager.application is null")
            return null
        }

        RLog.info(TAG, "createReactInstanceManager-> commonVersion: %s", commonBundle.version)

        // Native libraries are loaded on IO before the manager is built on the main thread.
        withContext(Dispatchers.IO){
            YYNewArchitectureEntryPoint.loadLibraries(null)
        }

        return withContext(Dispatchers.Main) {
            BackgroundReactInstanceManager(
                application,
                commonConfig,
                reactPackages
            )
        }
    }

    /**
     * 执行action，结果为null时每隔1秒重试，最多执行retryCount次
     */
    private suspend fun <T> retryTask(retryCount: Int = 3, action: suspend () -> T?): T? {
        // Trace with retryCount 3: a null result waits 1 s and calls with 2; another null waits
        // and calls with 1, whose result is returned as it is. That is at most three calls and two
        // seconds of waiting, and a non-null result returns at once.
        val result = action()
        return if (result != null || retryCount <= 1) result else {
            delay(1000)
            retryTask(retryCount - 1, action)
        }
    }

    /**
     * 查询RN后台是否运行了指定bundleId
     */
    fun containsBundle(bundleId: Int): Boolean {
        // The lock is held for the whole iteration so that concurrent puts and removals cannot
        // change the map mid-scan; debug instances are included in the check.
        synchronized(reactInstanceManagers) {
            val iterator = reactInstanceManagers.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value.isBundleRunning(bundleId)) {
                    return true
                }
            }
        }
        return false
    }

}
