/*
 * Exposes file, asset, window, view-container, timer and orientation utilities to React Native
 * under the module name YYUtils. Path and asset readers work synchronously, or resolve a Promise
 * with text capped by MAX_READ_FILE_LENGTH. Timers are coroutine jobs in a global scope, kept in
 * timerTasks under timerLock, and report back to JavaScript through emitted events. View and
 * dialog operations find their target through RnContainerModule and post the change to the UI
 * thread. onCatalystInstanceDestroy cancels every pending timer and unregisters the orientation
 * callback if it was ever created.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.views.text.ReactFontManager
import com.yy.mobile.framework.revenuesdk.RevenueSdkLog
import com.yy.mobile.reactnative.extends_.addCustomFont
import com.yy.mobile.reactnative.extends_.emitEvent
import com.yy.mobile.reactnative.extends_.getYYRnGlobalScope
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeYYUtilsSpec
import java.io.File
import java.io.InputStream
import java.net.URI
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@ReactModule(name = RnYYUtilsModule.NAME)
class RnYYUtilsModule(context: ReactApplicationContext) : NativeYYUtilsSpec(context) {

    /**
     * Holds every live timer job, interval or timeout alike, keyed by its string id. It is read
     * and written only inside synchronized(timerLock).
     */
    private val timerTasks = LinkedHashMap<String, Job>()
    private val timerLock = Any()

    /**
     * Source of timer ids, shared by intervals and timeouts, so ids run "0", "1", "2" across both
     * kinds. It is only incremented under timerLock.
     */
    private var currentTimerId = 0L

    /**
     * Kept as a Lazy object rather than with `by lazy`, so that onCatalystInstanceDestroy can
     * check isInitialized() and avoid creating, and so registering, the callback just to
     * unregister it.
     */
    private val orientationEventListenerDelegate = lazy { ComponentCallback(reactApplicationContext) }

    /**
     * Filled by setNativeProperties; putAll merges each call's map, so a key sent again replaces
     * its earlier value.
     */
    internal val nativeProperties: HashMap<String, Any?> by lazy { HashMap<String, Any?>() }

    init {
        RLog.info(TAG, "initCalled")
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    override fun mkDirs(path: String?): Boolean {
        // Null or empty paths return false without touching the file system.
        if (path.isNullOrEmpty()) return false
        return runCatching {
            // mkdirs returns true only when it created the directory, so a directory that already
            // exists also yields false.
            File(path).mkdirs()
        }.onFailure {
            RLog.logThrowable(TAG, "mkDirs error", it)
        }.getOrElse { false }
    }

    @ReactMethod
    override fun removeFile(fileOrDirPath: String): Boolean {
        val file = File(fileOrDirPath)
        if (!file.exists()) {
            RLog.error(TAG, "remove file not exist $fileOrDirPath")
            return false
        }
        // Directories are deleted with their contents; the result is false if any entry could not
        // be removed.
        return if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }
    }

    @ReactMethod
    override fun readDirs(path: String): String? {
        val file = File(path)
        if (!file.exists()) {
            RLog.error(TAG, "remove file not exist $path")
            return ""
        }
        try {
            val fileArray = JSONArray()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = Date()
            // walk() visits the root too, so when path is a plain file the array holds that one
            // entry. Directories are skipped and only files are listed.
            file.walk().forEach {
                if (it.isFile) {
                    val json = JSONObject()
                    json.put("path", it.absolutePath)
                    // Size is reported in kilobytes as a fraction, e.g. 2048 bytes gives 2.0 and
                    // 1536 bytes gives 1.5.
                    json.put("size", it.length() / 1024.0)

                    // One Date object is reused for every file and reset to each file's
                    // modification time before formatting.
                    date.time = it.lastModified()
                    json.put("lastModified", simpleDateFormat.format(date))

                    json.put("name", it.name)
                    fileArray.put(json)
                }
            }
            val jsonString = fileArray.toString()
            RLog.info(TAG, "readDirs jsonStr: $jsonString")
            return jsonString
        } catch (e: Exception) {
            RLog.error(TAG, "readDirs fail err: ${e.message}")
        }
        // A missing path or any exception during the walk yields an empty string, not null.
        return ""
    }

    @ReactMethod
    override fun getOrientation(): Boolean {
        // Falls back to system resources if the context has none. The result is true only for
        // ORIENTATION_LANDSCAPE, so portrait and undefined both give false.
        val resources: Resources = reactApplicationContext.resources ?: Resources.getSystem()
        val configuration = resources.configuration
        val orientation = configuration.orientation
        RLog.info(TAG, "getOrientation-> orientation: %d, isLandscape: %b", orientation, orientation == Configuration.ORIENTATION_LANDSCAPE)
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @ReactMethod
    override fun setActivityFullLayout(isFull: Boolean) {
        val activity = safeGetActivity()
        RLog.info(TAG, "setActivityFullLayout->$isFull, activity->$activity")
        if (activity != null) {
            reactApplicationContext?.runOnUiQueueThread {
                applyActivityFullLayout(this@RnYYUtilsModule, isFull, activity)
            }
        }
    }

    @ReactMethod
    override fun setWindowSoftInputMode(mode: Double) {
        // JavaScript numbers arrive as Double, so the mode is rounded to the nearest int, e.g.
        // 16.0 becomes 16 and 2.6 becomes 3.
        val format = mode.roundToInt()
        val activity = safeGetActivity()
        RLog.info(TAG, "setWindowSoftInputMode->$mode, format->$format, activity->$activity")
        if (activity != null) {
            reactApplicationContext?.runOnUiQueueThread {
                // The activity is looked up again on the UI thread because it may have changed or
                // gone away since the call was queued.
                val currentActivity = safeGetActivity()
                RLog.info(TAG, "setWindowSoftInputMode-ui->$mode, format->$format, activity->$activity")
                if (currentActivity != null) {
                    currentActivity.window?.setSoftInputMode(format)
                }
            }
        }
    }

    /**
     * Prefers the context's current activity and falls back to the one held by RnContainerModule;
     * null when neither is available.
     */
    private fun safeGetActivity(): Activity? {
        return reactApplicationContext.currentActivity
            ?: getActivityModule()?.activity
    }

    override fun getStatusBarHeight(): Double {
        return 0.0
    }

    override fun secureScreen(secure: Boolean, value: Double) {
    }

    private fun getActivityModule(): RnContainerModule? {
        return reactApplicationContext?.getNativeModule(RnContainerModule::class.java)
    }

    private fun getOrientationEventListener(): ComponentCallback {
        return orientationEventListenerDelegate.value
    }

    override fun queryBundleVersion(bundleId: String?): String {
        RLog.info(TAG, "queryBundleVersion bundleId:$bundleId")
        if (bundleId == null) {
            return ""
        }
        // Non-numeric ids parse to 0 through safeParseInt, e.g. "12" queries engine version 12 and
        // "abc" queries 0. A missing config or version gives "".
        return YYReactInstanceManager.config?.getEngineVersion(safeParseInt(bundleId)) ?: ""
    }

    override fun getFileSize(path: String?): Double {
        if (path.isNullOrEmpty()) {
            return -1.0
        }
        // Size is in bytes as a Double; null or empty paths, and files that fail the check, give
        // -1.0.
        val file = File(path).takeIf { it.exists() || it.canRead() }
        val size = file?.length() ?: -1L
        RLog.debug(TAG, "getFileSize size: $size")
        return size.toDouble()
    }

    @ReactMethod
    override fun addCustomFont(fontFamily: String?, fontPath: String?, callBack: Promise) {
        // A null font path resolves false without asking the font manager.
        val result = if (fontPath == null) false else ReactFontManager.getInstance().addCustomFont(fontFamily, fontPath)
        RLog.info(TAG, "addCustomFont->family: %s, fontPath: %s, result: %b", fontFamily, fontPath, result)
        callBack.resolve(result)
    }

    @ReactMethod
    override fun removeListeners(number: Double) {
    }

    @ReactMethod
    override fun setNativeProperties(properties: ReadableMap?) {
        // A null map is ignored. Otherwise its entries are merged into nativeProperties.
        properties?.toHashMap()?.let {
            RLog.info(TAG, "setNativeProperties->$properties")
            nativeProperties.putAll(it)
        }
    }

    @ReactMethod
    override fun setReactFeature(params: ReadableMap?) {
        RLog.info(TAG, "setReactFeature: $params")
    }

    /**
     * Returns the container from RnContainerModule only when it is a YYReactNativeView; any other
     * container type gives null, which callers turn into false.
     */
    private fun getViewContainer(): YYReactNativeView? {
        val container = getActivityModule()?.getContainer()
        if (container == null) {
            RLog.info(TAG, "not found ViewContainer")
            return null
        }
        val view = container as? YYReactNativeView
        if (view == null) {
            RLog.info(TAG, "container is not YYReactNativeView")
        }
        return view
    }

    @ReactMethod
    override fun removeView(): Boolean {
        val viewContainer = getViewContainer() ?: return false
        viewContainer.removeSelf()
        return true
    }

    @ReactMethod
    override fun hideView(): Boolean {
        val viewContainer = getViewContainer() ?: return false
        // The visibility change is posted to the view's queue, so true means the change was
        // scheduled, not that it has already been applied.
        viewContainer.post {
            setViewGone(viewContainer)
        }
        return true
    }

    @ReactMethod
    override fun showView(): Boolean {
        val viewContainer = getViewContainer() ?: return false
        viewContainer.post {
            setViewVisible(viewContainer)
        }
        return true
    }

    @ReactMethod
    override fun isViewShow(): Boolean {
        val viewContainer = getViewContainer() ?: return false
        // Reads the visibility synchronously, so a hide or show posted just before may not be
        // reflected yet.
        return viewContainer.visibility == View.VISIBLE
    }

    @ReactMethod
    override fun setViewInterceptEvent(intercept: Boolean) {
        val viewContainer = getViewContainer() ?: return
        // Only YYReactRootView containers support interception; for other container types the call
        // does nothing.
        if (viewContainer is YYReactRootView) {
            viewContainer.setViewInterceptEvent(intercept)
        }
    }

    @ReactMethod
    override fun invisibleView(): Boolean {
        val viewContainer = getViewContainer() ?: return false
        viewContainer.post {
            setViewInvisible(viewContainer)
        }
        return true
    }

    @ReactMethod
    override fun switchOrientation(isLandscape: Boolean) {
        // Uses the same current-activity-then-container fallback as safeGetActivity; with no
        // activity the request is dropped.
        val activity: Activity? = (reactApplicationContext.currentActivity
            ?: getActivityModule()?.activity)
        RLog.info(TAG, "switchOrientation->isLandscape: $isLandscape, activity:$activity")
        if (activity == null) {
            return
        }
        if (isLandscape) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    @ReactMethod
    override fun hideHalfWindow(promise: Promise) {
        val container = getActivityModule()?.getContainer()
        if (container == null) {
            RLog.info(TAG, "hideHalfWindow not found container")
            // A missing container rejects here, while showHalfWindow resolves false in the same
            // case.
            promise.reject("未找到容器")
            return
        }
        // Only DialogFragment containers can be hidden. The promise resolves true before the
        // queued hide runs on the UI thread.
        if (container is DialogFragment) {
            reactApplicationContext?.runOnUiQueueThread {
                hideDialogFragment(container)
            }
            promise.resolve(true)
        } else {
            RLog.info(TAG, "hideHalfWindow container not Dialog")
            promise.reject("容器不是弹窗")
        }
    }

    @ReactMethod
    override fun showHalfWindow(promise: Promise) {
        val container = getActivityModule()?.getContainer()
        if (container == null) {
            RLog.info(TAG, "showHalfWindow not found container")
            promise.resolve(false)
            return
        }
        if (container is DialogFragment) {
            reactApplicationContext?.runOnUiQueueThread {
                showDialogFragment(container)
            }
            promise.resolve(true)
        } else {
            RLog.info(TAG, "showHalfWindow container not Dialog")
            promise.resolve(false)
        }
    }

    @ReactMethod
    override fun setInterval(timeout: Double): String {
        // The id is taken and the job stored under one lock, so clearInterval on another thread
        // cannot miss a job whose id was already handed out.
        synchronized(timerLock) {
            val timerId = "${currentTimerId++}"
            val job =
                getYYRnGlobalScope().launch(Dispatchers.Default) {
                    // The timeout is truncated to whole milliseconds, e.g. 1500.9 becomes 1500.
                    interval(
                        timeout = timeout.toLong(),
                        timerId = timerId
                    )
                }
            timerTasks[timerId] = job
            return timerId
        }
    }

    /**
     * Loops until cancelled. Each pass waits timeout ms and then emits EVENT_INTERVAL with the id
     * and a running index, so callbacks arrive as intervalIndex 1, 2, 3 and so on. Cancellation
     * takes effect at delay.
     */
    private suspend fun interval(
        timeout: Long,
        timerId: String, currentIndex: Int = 1
    ) {
        var index = currentIndex
        while (true) {
            delay(timeout)
            reactApplicationContext.emitEvent(EVENT_INTERVAL, Arguments.createMap().apply {
                putString("timerId", timerId)
                putInt("intervalIndex", index)
            })
            index += 1
        }
    }

    @ReactMethod
    fun setInterval(timeout: Double, callBack: Promise) {
        // Promise-based overload for callers that need the id delivered asynchronously. It
        // resolves with the same id the synchronous version returns.
        callBack.resolve(setInterval(timeout))
    }

    @ReactMethod
    override fun clearInterval(handle: String) {
        synchronized(timerLock) {
            RLog.debug(TAG, "clearInterval %s", handle)
            // Timeouts and intervals share one map, so any timer id can be cleared here. Unknown
            // or already-cleared ids are ignored.
            val job = timerTasks.remove(handle)
            if (job != null) {
                job.cancel()
            }
        }
    }

    @ReactMethod
    override fun setTimeout(timeout: Double): String {
        synchronized(timerLock) {
            val timerId = "${currentTimerId++}"
            RLog.debug(NAME, "setTimeout %s, timeout=%d", timerId, timeout)
            val job =
                getYYRnGlobalScope().launch(Dispatchers.Default) {
                    RLog.debug(NAME, "setTimeout %s job start execute", timerId)
                    delay(timeout.toLong())
                    // Fires once after the delay, then removes its own entry from timerTasks so
                    // finished timeouts do not stay in the map.
                    reactApplicationContext.emitEvent(EVENT_TIMEOUT, Arguments.createMap().apply {
                        putString("timerId", timerId)
                    })
                    clearTimeout(timerId)
                }
            timerTasks[timerId] = job
            return timerId
        }
    }

    @ReactMethod
    fun setTimeout(timeout: Double, timerIdCallback: Promise) {
        timerIdCallback.resolve(setTimeout(timeout))
    }

    @ReactMethod
    override fun clearTimeout(handle: String) {
        synchronized(timerLock) {
            RLog.debug(NAME, "clearTimeout %s", handle)
            // Removing before cancelling means a second clear of the same id finds nothing and
            // does nothing.
            timerTasks.remove(handle)?.let {
                it.cancel()
            }
        }
    }

    @ReactMethod
    override fun readFile(path: String?, charSet: String?, promise: Promise?) {
        if (promise == null) return
        @Suppress("SpellCheckingInspection")
        if (path == null) {
            promise.reject(Throwable("文件路径为空"))
            return
        }
        //read file
        try {
            @Suppress("SpellCheckingInspection")
            val file = if (path.startsWith("file://")) {
                File(URI(path))
            } else {
                File(path)
            }
            if (!file.exists()) {
                RLog.info(TAG, "readFile $path not exists")
                promise.reject("file not exists")
                return
            }

            // The length check happens before reading, so oversized files are rejected without
            // loading their content.
            if (file.length() > MAX_READ_FILE_LENGTH) {
                RLog.info(TAG, "readFile $path length upper than 5MB")
                promise.reject("file length upper than 5MB")
                return
            }
            RLog.info(TAG, "readFile $path read content")
            @Suppress("SpellCheckingInspection")
            val readText = file.readText(Charset.forName(charSet ?: "UTF-8"))
            promise.resolve(readText)
        } catch (e: Throwable) {
            RLog.logThrowable(TAG, "readFile error：$path", e)
            promise.reject(e)
        }
    }

    @ReactMethod
    override fun pathIsExists(path: String?): Boolean {
        return if (path.isNullOrEmpty()) {
            false
        } else {
            java.io.File(path).exists()
        }
    }

    @ReactMethod
    override fun pathIsDirectory(path: String?): Boolean {
        return if (path.isNullOrEmpty()) {
            false
        } else {
            File(path).isDirectory
        }
    }

    @ReactMethod
    override fun getResPath(path: String?): String? {
        if (path != null) {
            val ctx = reactApplicationContext
            val res = ctx?.resources ?: return null
            val openAssets =
                kotlin.runCatching { res.assets.open(path).use { } }.isSuccess
            if (openAssets) {
                RLog.info(TAG, "getResPath from assets->%s", path)
                return "assets:///$path"
            }
            val rawResId =
                kotlin.runCatching { res.getIdentifier(path.substringBeforeLast('.'), "raw", ctx.packageName) }.getOrElse { -1 }
            return if (rawResId >= 0x1) {
                RLog.info(TAG, "getResPath from raw->%s", path)
                "raw:///$path"
            } else {
                RLog.info(TAG, "getResPath not found")
                null
            }
        }
        return null
    }

    @ReactMethod
    override fun readHostAssets(assetPath: String?, charSet: String?, promise: Promise?) {
        if (promise == null) return
        @Suppress("SpellCheckingInspection")
        if (assetPath == null) {
            promise.reject(Throwable("文件路径为空"))
            return
        }
        var inputStream: InputStream? = null
        //read file
        try {
            // Assets come from the application held by YYReactInstanceManager, not from the React
            // context.
            val ctx = YYReactInstanceManager.application
            val assetManager = ctx?.resources?.assets
            if (assetManager == null) {
                promise.reject("not found assetManager")
                return
            }
            inputStream = assetManager.open(assetPath)
            // available() is used as the size estimate for the asset; anything above the cap is
            // rejected before reading.
            if (inputStream.available() > MAX_READ_FILE_LENGTH) {
                RLog.info(TAG, "readAssets $assetPath length upper than 5MB")
                promise.reject("file length upper than 5MB")
                return
            }
            @Suppress("SpellCheckingInspection")
            val readText = inputStream.reader(Charset.forName(charSet ?: "UTF-8")).readText()
            RLog.info(TAG, "readAssets $assetPath read content")
            promise.resolve(readText)
        } catch (e: Throwable) {
            RLog.logThrowable(TAG, "readAssets error:$assetPath", e)
            promise.reject(e)
        } finally {
            // The stream is closed on every path, including early returns, and a failure while
            // closing is ignored.
            runCatching {
                inputStream?.close()
            }
        }
    }

    override fun onCatalystInstanceDestroy() {
        RLog.debug(TAG, "onCatalystInstanceDestroy")
        synchronized(timerLock) {
            // The values are copied to a list before cancelling and then the map is cleared, all
            // under the lock, so no timer ids survive teardown.
            timerTasks.values.toList().forEach {
                it.cancel()
            }
            timerTasks.clear()
        }
        if (orientationEventListenerDelegate.isInitialized()) {
            orientationEventListenerDelegate.value.run {
                appContext?.unregisterComponentCallbacks(this)
            }
        }
        super.onCatalystInstanceDestroy()
    }

    /**
     * Returns def for null, empty or non-numeric input, e.g. "7" gives 7 and "7a" gives 0.
     */
    private fun safeParseInt(value: String?, def: Int = 0): Int {
        if (value.isNullOrEmpty()) {
            return def
        }
        return runCatching {
            value.toInt()
        }.onFailure {
            RLog.error(TAG, "safeParseInt $value")
        }.getOrDefault(def)
    }

    @ReactMethod
    override fun addListener(eventName: String?) {
        // The first listener for orientation events forces the lazy callback into existence, which
        // registers it with the app context. Later calls reuse it, and other event names do
        // nothing.
        if (EVENT_ORIENTATION_CHANGED == eventName) {
            getOrientationEventListener()
        }
    }

    /**
     * Watches configuration changes and emits EVENT_ORIENTATION_CHANGED only when the orientation
     * differs from the last one seen. It registers itself as soon as it is constructed.
     */
    class ComponentCallback(val reactContext: ReactContext?) : ComponentCallbacks {
        val appContext = reactContext?.applicationContext
            ?: YYReactInstanceManager.application

        /**
         * Seeded from the current configuration, so the first event reports a real change rather
         * than a change from null.
         */
        var lastOrientation: Int? = appContext?.resources?.configuration?.orientation

        init {
            appContext?.registerComponentCallbacks(this)
        }

        override fun onConfigurationChanged(newConfig: Configuration) {
            if (newConfig.orientation != lastOrientation) {
                // Both values are reported as landscape flags, e.g. portrait to landscape emits
                // oldOrientation false and newOrientation true.
                val oldOrientation = lastOrientation == Configuration.ORIENTATION_LANDSCAPE
                val newOrientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                RLog.info(
                    TAG,
                    "onOrientationChanged->oldOrientation:$oldOrientation, newOrientation: $newOrientation"
                )
                reactContext.emitEvent(EVENT_ORIENTATION_CHANGED, Arguments.createMap().apply {
                    putBoolean("oldOrientation", oldOrientation)
                    putBoolean("newOrientation", newOrientation)
                })
                lastOrientation = newConfig.orientation
            }
        }

        override fun onLowMemory() = Unit
    }

    companion object {
        const val NAME = "YYUtils"
        private const val TAG = "RnYYUtilsModule"

        private const val EVENT_INTERVAL = "YYUtil-onReceiveInterval"
        private const val EVENT_TIMEOUT = "YYUtil-onReceiveTimeout"
        private const val EVENT_ORIENTATION_CHANGED = "onOrientationChanged"

        /**
         * Upper bound in bytes shared by readFile and readHostAssets.
         */
        private const val MAX_READ_FILE_LENGTH = 5248000


        fun setViewGone(viewContainer: YYReactNativeView) {
            viewContainer.visibility = View.GONE
        }

        fun hideDialogFragment(it: Any) {
            (it as DialogFragment).dialog?.hide()
        }

        fun setViewInvisible(viewContainer: YYReactNativeView) {
            viewContainer.visibility = View.INVISIBLE
        }

        fun setViewVisible(viewContainer: YYReactNativeView) {
            viewContainer.visibility = View.VISIBLE
        }

        /**
         * The activity argument is only logged; the window actually changed belongs to the
         * activity found by safeGetActivity at run time. Full layout draws a transparent status
         * bar with content laid out behind it, and the other branch clears that flag and resets
         * the system UI flags.
         */
        fun applyActivityFullLayout(it: RnYYUtilsModule, isFull: Boolean, activity: Activity?) {
            val safeGetActivity = it.safeGetActivity()
            RLog.info(TAG, "setActivityFullLayout-ui->$isFull, activity->$activity")
            if (safeGetActivity != null) {
                val window = safeGetActivity.window
                window?.run {
                    if (isFull) {
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        statusBarColor = Color.TRANSPARENT
                        decorView.systemUiVisibility =
                            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                    } else {
                        clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    }
                }
            }
        }

        fun showDialogFragment(it: Any) {
            (it as DialogFragment).dialog?.show()
        }

        /**
         * Created once on first access and describes this class under NAME for module
         * registration.
         */
        val moduleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME,
                RnYYUtilsModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }
    }
}
