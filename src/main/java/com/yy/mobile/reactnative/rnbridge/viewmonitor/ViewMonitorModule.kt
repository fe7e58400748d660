/*
 * Lets JavaScript place React Native views inside existing native screens, open React Native
 * windows as full activities or half-screen dialogs, remove placed views by tag, and read or watch
 * ViewPager and tab-widget state. Most calls resolve a target activity through activityMonitor:
 * the current activity when the name is empty, otherwise a lookup by name. They then move to the
 * UI thread and find views by fully qualified resource name or by tag. Results reach JavaScript
 * through a Promise, a return value or a device event. Listener maps keyed by generateKey and a
 * companion window-id counter guarded by lock are the shared state, and onCatalystInstanceDestroy
 * tears all of it down.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.yy.mobile.reactnative.extends_.emitEvent
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.launchers.YYRnActivityLauncher
import com.yy.mobile.reactnative.ui.launchers.YYRnDialogLauncher
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnative.utils.BundleUtils
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeViewMonitorSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

@ReactModule(name = ViewMonitorModule.NAME)
class ViewMonitorModule(context: ReactApplicationContext) : NativeViewMonitorSpec(context) {

    private val mainScope: CoroutineScope = MainScope()
    /**
     * Finds activities by name or gives the current one. Its register and unregister are driven by
     * watch and unWatch.
     */
    private val activityMonitor =
        ActivityMonitor(context)
    private val layoutHelper =
        ViewLayoutHelper()

    /**
     * Keyed by generateKey(activityName, viewPagerId). It is written with putIfAbsent from the
     * UI-thread callback in setOnPageChangeListener, while the duplicate check and the removals
     * run on the calling thread, so a concurrent map is used.
     */
    private val mapPagerListener = ConcurrentHashMap<String, RnOnPageChangeListener>() // ViewPager监听器
    /**
     * Keyed the same way as mapPagerListener. In this module it is read and written only on the
     * calling thread, never inside a UI-thread hop.
     */
    private val mapTabListener = mutableMapOf<String, RnOnTabChangedListener>() // Tab监听器

    companion object {
        const val NAME = "ViewMonitor"
        private const val TAG = "ViewMonitorModule"

        // Companion-level, so every module instance shares one sequence. Each full or half window
        // call takes the current value and then increments it, giving ids 0, 1, 2 and so on. The
        // id is returned to JavaScript and repeated in onResultWithYCTBundle events so results can
        // be matched to their windows.
        private var currentLoadRnWindowId = 0
        private val lock = Any()

        // Built once on first access and shared. It uses NAME as both the module name and the
        // class name.
        val moduleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME,
                NAME,
                false,
                false,
                false,
                false,
                true
            )
        }


        // getIdentifier is called with null type and package, so targetId must be fully qualified,
        // such as "pkg:id/name". An unresolved name returns 0 and block gets null. A resolved id
        // can still yield null when the decor view does not exist yet or holds no such view. block
        // is called once either way, and the result is also left in targetView.
        @UiThread
        private fun findTargetViewInActivity(activity: Activity, targetId: String, targetView: Ref.ObjectRef<View?>,
            block: (view: View?) -> Unit) {
            val resourceId = activity.resources.getIdentifier(targetId, null, null)
            if (resourceId > 0) {
                targetView.element = activity.window.peekDecorView()?.findViewById(resourceId)
                block(targetView.element)
                RLog.info(TAG, "findTargetView result: ${targetView.element}")
            } else {
                block(null)
                RLog.error(TAG, "findTargetView fail resource not found! activity: $activity")
            }
        }

        // With popup true, the dialog's result callback emits onResultWithYCTBundle carrying
        // {windowId, data}, so JavaScript can pair the result with the id addRnHalfWindow
        // returned. With popup false, the dialog is created with no result path.
        private fun openRnHalfWindow(popup: Boolean, dialogLauncher: YYRnDialogLauncher,
            module: ViewMonitorModule, windowId: Int) {
            if (popup) {
                dialogLauncher.createProviderWithCallback {
                    module.reactApplicationContext?.emitEvent("onResultWithYCTBundle",
                        module.createRnWindowResult(windowId, it))
                }
            } else {
                dialogLauncher.createProvider()
            }
        }

        // Full-activity counterpart of openRnHalfWindow. Only launchWithResult produces an
        // onResultWithYCTBundle event, keyed by the same windowId.
        private fun openRnFullWindow(popup: Boolean, launcher: YYRnActivityLauncher, module: ViewMonitorModule,
            windowId: Int) {
            if (popup) {
                launcher.launchWithResult {
                    module.reactApplicationContext?.emitEvent("onResultWithYCTBundle",
                        module.createRnWindowResult(windowId, it))
                }
            } else {
                launcher.launch()
            }
        }

        // A view with no parent is left as it is. Otherwise its current parent is treated as a
        // ViewGroup and the view is detached from it.
        private fun removeViewFromParent(rootView: View) {
            // 移除任何之前的父级视图
            if (rootView.parent != null) {
                val parent = rootView.parent as ViewGroup
                parent.removeView(rootView)
            }
        }

        // The detach is posted to the view's message queue instead of being done in place, so it
        // takes effect after the work already queued. The success log therefore means the removal
        // was scheduled, not that it has finished.
        @UiThread
        private fun removeRnViewByTag(activity: Activity, viewTag: String) {
            val rootView = activity.window.peekDecorView()?.findViewWithTag<View?>(viewTag)
            if (rootView != null && rootView.parent != null) {
                rootView.post { removeViewFromParent(rootView) }
                RLog.info(TAG, "removeRnView success viewTag: $viewTag, activity: $activity")
            } else {
                RLog.error(TAG, "removeRnView fail child view not found viewTag $viewTag! activity: $activity")
            }
        }
    }

    /**
     * Ties the container to the host activity's androidx lifecycle. A context that is not a
     * ComponentActivity only logs, and the container runs with no lifecycle attached.
     */
    private fun bindLifeCycle(context: Context, rnContainer: YYReactNativeView) {
        val componentActivity = (context as? ComponentActivity)
        if (componentActivity != null) {
            val lifecycle = componentActivity.lifecycle
            rnContainer.attachLifecycle(lifecycle)
        } else {
            RLog.error(TAG, "bindLifeCycle fail!")
        }
    }

    /**
     * bundleId and moduleName are required. If either is missing or the launcher cannot be built,
     * runCatching yields null, and callers turn that into -1. extras is a JSON string converted
     * into a Bundle of initial properties. themeColor goes through Color.parseColor, for example
     * "#FF0000". An unparsable colour is only logged, and the launcher is still returned.
     */
    private fun configToLauncher(config: ReadableMap?): YYReactNativeLauncher? {
        return config?.let { map ->
            runCatching {
                val bundleId = map.getInt("bundleId")
                val moduleName = map.getString("moduleName")!!
                YYReactNativeLauncher.fromBundleId(
                    bundleId,
                    moduleName
                )
            }.getOrNull()?.also {
                if (map.hasKey("extras")) {
                    val extras = map.getString("extras")
                    it.setInitializeProperties(BundleUtils.jsonStringToBundle(extras))
                }
                if (map.hasKey("themeColor")) {
                    runCatching {
                        it.setThemeColor(Color.parseColor(map.getString("themeColor")))
                    }.onFailure {error ->
                        RLog.error(TAG, "configToLauncher error", error)
                    }
                }
            }
        }
    }

    /**
     * A missing viewTag, moduleName or extras becomes "", and a missing bundleId becomes 0. If
     * anything throws while parsing or building, a plain empty View is returned instead, so the
     * caller still has something to add to the layout.
     */
    private fun createReactView(context: Context, rnView: ReadableMap): View {
        return try {
            // 解析所需参数
            val viewTag = if (rnView.getString("viewTag") != null) rnView.getString("viewTag")!! else ""
            val moduleName = if (rnView.getString("moduleName") != null) rnView.getString("moduleName")!! else ""
            val extras = if (rnView.getString("extras") != null) rnView.getString("extras")!! else ""
            val bundleId = if (rnView.hasKey("bundleId")) rnView.getInt("bundleId") else 0
            // 创建ReactNativeViewLauncher
            val launcher = YYReactNativeLauncher.fromBundleId(bundleId, moduleName)
            // An empty extras string skips the JSON conversion, and the view starts with no
            // initial properties.
            if (extras.isNotEmpty()) {
                launcher.setInitializeProperties(BundleUtils.jsonStringToBundle(extras))
            }

            RLog.info(TAG, "createReactView viewTag: $viewTag, moduleName: $moduleName, extras: $extras, bundleId: $bundleId")

            val reactContainerView = YYReactNativeView(context).apply {
                // This tag is what findTargetViewByTag and removeRnViewByTag search the decor view
                // for later.
                tag = viewTag
                bindLifeCycle(context, this)
            }
            // The launcher's load info is handed over here, before the container has been added to
            // any parent by layoutHelper.
            reactContainerView.loadBundleAfterAttach(launcher.loadInfo)
            reactContainerView
        } catch (e: Exception) {
            // 处理异常
            RLog.error(TAG, "createReactView err: ${e.message}")
            View(context)
        }
    }

    /**
     * Builds the event payload {windowId, data}. data may be null and is put into the map as
     * given.
     */
    fun createRnWindowResult(windowId: Int, data: ReadableMap?): WritableMap {
        return Arguments.createMap().apply {
            putInt("windowId", windowId)
            putMap("data", data)
        }
    }

    /**
     * block receives (activity, rootView, resourceId). A missing activity or any exception gives
     * (null, null, -1). An unresolvable containerId gives (null, null, resId), where resId is 0 or
     * less. A missing containerId gives the chosen root with ViewLayoutHelper.ROOT_CONTAINER_ID.
     * Otherwise block gets the activity, the root and the resolved id. On success paths block runs
     * on the UI thread, but on the missing-activity path it runs on the calling thread.
     */
    private fun findTargetContainer(container: ReadableMap,
        block: (targetActivity: Activity?, targetView: View?, resourceId: Int) -> Unit) {
        try {
            // 默认获取当前Activity
            val activityName =
                if (container.getString("activityName") != null) container.getString("activityName")!! else ""
            val containerId =
                if (container.getString("containerId") != null) container.getString("containerId")!! else ""
            val viewPagerId =
                if (container.getString("viewPagerId") != null) container.getString("viewPagerId")!! else ""
            // -1 marks an absent tabIndex, and the tab lookup below is then skipped.
            val tabPosition = if (container.hasKey("tabIndex")) container.getInt("tabIndex") else -1
            // -1 marks an absent viewPagerIndex. A ViewPager page is used only when both
            // viewPagerId and a non-negative index are given.
            val viewPagerIndex = if (container.hasKey("viewPagerIndex")) container.getInt("viewPagerIndex") else -1
            RLog.info(TAG,
                "findTargetContainer activityName: $activityName, containerId: $containerId, viewPagerId: $viewPagerId, viewPagerIndex: $viewPagerIndex, tabPosition: $tabPosition, hash: ${hashCode()}")
            val activity =
                if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                    activityName,
                )

            if (activity == null) {
                RLog.error(TAG, "findTargetContainer fail activity not found!")
                block(null, null, -1)
                return
            }
            // View hierarchy access is done on the UI thread. runOnUiThread runs the body at once
            // if the caller is already on that thread, and posts it otherwise.
            activity.runOnUiThread {
                // A tabIndex of 0 or more asks the tab widget. The default -1 uses the decor
                // view, as does a tab widget that returns null.
                var rootView = if (tabPosition >= 0) getTabRootView(activity, tabPosition)
                    ?: activity.window.peekDecorView() else activity.window.peekDecorView()
                // 如果在ViewPager中，获取ViewPager中对应的RootView
                if (viewPagerId.isNotEmpty() && viewPagerIndex >= 0) {
                    // The ViewPager is searched under the root chosen so far, which may be a tab
                    // view. If the page cannot be found, the root stays unchanged and no error
                    // reaches block.
                    getViewPagerRootView(rootView, viewPagerId, viewPagerIndex)?.let {
                        rootView = it
                    }
                }
                // 未设置containerId时直接返回rootView，resourceId为-100
                if (containerId.isEmpty()) {
                    RLog.error(TAG, "containerId not set!")
                    block(activity, rootView, ViewLayoutHelper.ROOT_CONTAINER_ID)
                    return@runOnUiThread
                }
                // containerId is resolved with null type and package, so it must be a fully
                // qualified name. 0 means no such resource.
                val resourceId = activity.resources.getIdentifier(containerId, null, null)
                RLog.info(TAG, "findTargetContainer success resId: $resourceId!")
                // A non-positive id hands block a null activity, which every add method treats as
                // failure and resolves false.
                if (resourceId <= 0) {
                    block(null, null, resourceId)
                } else {
                    block(activity, rootView, resourceId)
                }
            }
        } catch (e: java.lang.Exception) {
            RLog.error(TAG, "findTargetContainer e: ${e.message}")
            block(null, null, -1)
        }
    }

    /**
     * Synchronous lookup that reads the view tree directly, so it must be called on the UI thread.
     * getViewPagerCurrentIndex and isViewExist rely on it. Returns null when the activity, the
     * resource name or the view cannot be found.
     */
    @UiThread
    fun findTargetView(activityName: String, targetId: String): View? {
        RLog.info(TAG, "findTargetView {$activityName, $targetId}, hash: ${hashCode()}")
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        if (activity != null) {
            val resourceId = activity.resources.getIdentifier(targetId, null, null)
            val result = if (resourceId > 0) {
                val targetView = activity.window.peekDecorView()?.findViewById<View>(resourceId)
                RLog.info(TAG, "findTargetView result: $targetView")
                targetView
            } else {
                RLog.error(TAG, "findTargetView fail resource not found! activity: $activity")
                null
            }
            return result
        }
        RLog.error(TAG, "findTargetView fail activity not found!")
        return null
    }

    /**
     * Asynchronous lookup: it moves to the activity's UI thread and delivers the view or null to
     * block. When the activity is missing, block runs immediately on the calling thread with null.
     */
    private fun findTargetView(activityName: String,
        targetId: String,
        block: (targetView: View?) -> Unit) {
        RLog.info(TAG, "findTargetView {$activityName, $targetId}, hash: ${hashCode()}")
        val targetViewRef = Ref.ObjectRef<View?>()
        val activity = if (activityName.isEmpty()) {
            activityMonitor.currentActivity
        } else {
            activityMonitor.findActivityByName(activityName)
        }
        if (activity != null) {
            activity.runOnUiThread { findTargetViewInActivity(activity, targetId, targetViewRef, block) }
        } else {
            RLog.error(TAG, "findTargetView fail activity not found!")
            block(null)
        }
    }

    /**
     * findViewWithTag compares tags with equals, so it matches the viewTag strings set by
     * createReactView. The decor view is searched, which includes views placed inside tab roots or
     * ViewPager pages of that activity. Must be called on the UI thread.
     */
    @UiThread
    fun findTargetViewByTag(activityName: String, viewTag: String): View? {
        RLog.info(TAG, "findTargetViewByTag {$activityName, $viewTag}, hash: ${hashCode()}")
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        if (activity != null) {
            val targetView = activity.window.peekDecorView()?.findViewWithTag<View>(viewTag)
            RLog.info(TAG, "findTargetViewByTag result: $targetView")
            return targetView
        }
        RLog.error(TAG, "findTargetViewByTag fail activity not found!")
        return null
    }

    /**
     * For example, ("MainActivity", "pkg:id/pager") becomes "MainActivity&pkg:id/pager". The
     * remove-all methods split keys on "&" and expect exactly two parts. A name or id that
     * contains "&" gives a key that is logged and skipped there.
     */
    private fun generateKey(activityName: String, uniqueId: String): String {
        return "$activityName&$uniqueId"
    }

    /**
     * Uses the React context's current activity first. Only when that is null does it fall back to
     * the activity held by RnContainerModule.
     */
    private fun getActivity(): Activity? {
        return currentActivity ?: run {
            // 当前Activity为空时，从RnContainerModule获取
            reactApplicationContext?.getNativeModule(RnContainerModule::class.java)?.activity
        }
    }

    /**
     * Resolves the activity by name, empty meaning current, and then delegates to the activity
     * overload. Returns null when no activity is found.
     */
    private fun getTabRootView(activityName: String, position: Int): View? {
        RLog.info(TAG, "getTabRootView activityName: $activityName, position: $position")
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        return if (activity != null) {
            getTabRootView(activity, position)
        } else {
            RLog.info(TAG, "getTabRootView fail activity not found!")
            null
        }
    }

    /**
     * Returns null unless the activity implements IRnTabWidget. Otherwise it returns whatever view
     * that widget gives for the position.
     */
    private fun getTabRootView(activity: Activity, position: Int): View? {
        RLog.info(TAG, "getTabRootView activityName: $activity, position: $position, hash: ${hashCode()}")
        val result = (activity as? IRnTabWidget)?.getTabViewAt(position)
        RLog.info(TAG, "getTabRootView result: $result")
        return result
    }

    /**
     * Starts the ViewPager page search from the activity's decor view. Returns null when the
     * window has no decor view yet.
     */
    private fun getViewPagerRootView(activity: Activity, viewPagerId: String, index: Int): View? {
        val rootView = activity.window.peekDecorView()
        return if (rootView != null) {
            getViewPagerRootView(rootView, viewPagerId, index)
        } else {
            null
        }
    }

    /**
     * viewPagerId must be a fully qualified resource name. Any ViewPager subclass is accepted. The
     * page for index is read through reflection on ViewPager's non-public infoForPosition method
     * and the object field of the item it returns. That object may be a View, giving the view
     * itself, or a Fragment, giving its view, which can be null. Any other object, a null item or
     * any reflection failure yields null.
     */
    private fun getViewPagerRootView(root: View, viewPagerId: String, index: Int): View? {
        // 如果在ViewPager中，获取ViewPager中对应的RootView
        val viewPagerRes = root.resources.getIdentifier(viewPagerId, null, null)
        if (viewPagerRes <= 0) {
            RLog.error(TAG, "getViewPagerRootView fail viewPagerId: $viewPagerId, index: $index")
            return null
        }
        val view = root.findViewById<View>(viewPagerRes)
        if (view == null || view !is ViewPager) {
            RLog.error(TAG, "getViewPagerRootView fail $viewPagerId not found or is not subClass of ViewPager")
            return null
        }
        val viewPagerClass = ViewPager::class.java
        try {
            // getDeclaredMethod is looked up on ViewPager itself rather than view.javaClass,
            // because a subclass does not redeclare the method. It is then invoked on the subclass
            // instance.
            val method = viewPagerClass.getDeclaredMethod("infoForPosition", Int::class.java)
            method.isAccessible = true
            val itemInfo = method.invoke(view, index)
            if (itemInfo != null) {
                val field = itemInfo.javaClass.getDeclaredField("object")
                field.isAccessible = true // 确保可以访问private字段
                val targetViewOrFragment = field.get(itemInfo)
                RLog.info(TAG, "getViewPagerRootView objValue $targetViewOrFragment")
                return when (targetViewOrFragment) {
                    is View -> targetViewOrFragment
                    is Fragment -> targetViewOrFragment.view
                    else -> null
                }
            } else {
                RLog.error(TAG, "getViewPagerRootView itemInfo null position: $index")
            }
        } catch (e: Exception) {
            RLog.error(TAG, "getViewPagerRootView err: ${e.message}")
        }
        return null
    }

    /**
     * Each key is split back into its activity name and ViewPager id so the listener can be
     * detached. Each detach goes through the asynchronous findTargetView and may complete after
     * the map has already been cleared.
     */
    private fun removeAllPageChangedListener() {
        mapPagerListener.forEach {
            val split = it.key.split("&")
            if (split.size == 2) {
                removePageListenerInner(split[0], split[1], it.value)
            } else {
                RLog.error(TAG, "removeAllPageListener with err key: ${it.key}")
            }
        }
        mapPagerListener.clear()
    }

    /**
     * Unlike the pager version, each detach here happens synchronously through the tab widget. The
     * map is cleared even for entries whose detach failed.
     */
    private fun removeAllTabChangedListener() {
        mapTabListener.forEach {
            val split = it.key.split("&")
            if (split.size == 2) {
                removeTabListenerInner(split[0], split[1], it.value)
            } else {
                RLog.error(TAG, "removeAllTabChangedListener with err key: ${it.key}")
            }
        }
        mapTabListener.clear()
    }

    /**
     * Always returns true: the detach happens later on the UI thread, and its outcome is only
     * logged.
     */
    private fun removePageListenerInner(activityName: String, viewPagerId: String, listener: RnOnPageChangeListener): Boolean {
        findTargetView(activityName, viewPagerId) {
            if (it is ViewPager) {
                it.removeOnPageChangeListener(listener)
                RLog.info(TAG, "removePageListenerInner success!")
            } else {
                RLog.info(TAG, "removePageListenerInner fail!")
            }
        }
        return true
    }

    /**
     * The second argument is the tab id part of the key. Returns false when the activity is
     * missing or does not implement IRnTabWidget. Otherwise it returns the widget's
     * removeTabChangedListener result.
     */
    private fun removeTabListenerInner(activityName: String, viewPagerId: String, listener: RnOnTabChangedListener): Boolean {
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        if (activity == null || activity !is IRnTabWidget) {
            RLog.error(TAG, "removeTabChangeListener fail view not found or not subClass of IRnTabWidget")
            return false
        }
        val result = activity.removeTabChangedListener(listener)
        RLog.info(TAG, "removeTabChangeListener success!")
        return result
    }

    /**
     * Only logs. Events are emitted whether or not any JavaScript listener is registered.
     */
    override fun addListener(eventName: String?) {
        RLog.info(TAG, "addListener $eventName")
    }

    /**
     * Returns the new window id as a JavaScript number. It returns -1.0 when config is null, no
     * activity is available or configToLauncher fails. "title" is optional. The id is returned
     * before the window opens, because opening is posted to the UI thread, and the return inside
     * the lambdas exits addRnFullWindow itself.
     */
    override fun addRnFullWindow(config: ReadableMap?, withResult: Boolean): Double {
        return config?.let {
            getActivity()?.let { activity ->
                configToLauncher(config)?.createActivityLauncher(activity)?.let { launcher ->
                    if (it.hasKey("title")) {
                        val title = it.getString("title")
                        launcher.withTitle(title)
                    }
                    // The counter is static and calls may overlap, so the read and the increment
                    // happen together under lock. Each window therefore gets a distinct id.
                    val loadRnWindowId = synchronized(lock) {
                        val result = currentLoadRnWindowId
                        currentLoadRnWindowId++
                        result
                    }
                    activity.runOnUiThread { openRnFullWindow(withResult, launcher, this, loadRnWindowId) }
                    return loadRnWindowId.toDouble()
                }
            }
            -1.0
        } ?: -1.0
    }

    /**
     * Needs a FragmentActivity for its supportFragmentManager, and returns -1.0 otherwise.
     * portraitRatio is the height fraction. miniHeight is a minimum height in pixels.
     * interceptClose is true only for the integer 1, for example 2 gives false. bdAlpha is the dim
     * alpha. Each option applies only when its key is present.
     */
    override fun addRnHalfWindow(config: ReadableMap?, withResult: Boolean): Double {
        return config?.let {
            val fragmentManager = (getActivity() as? FragmentActivity)?.supportFragmentManager
            if (fragmentManager != null) {
                configToLauncher(config)?.createDialogLauncher(fragmentManager)?.let { launcher ->
                    if (it.hasKey("portraitRatio")) {
                        val ratio = it.getDouble("portraitRatio").toFloat()
                        launcher.withPortraitPercentSize(height = ratio)
                    }
                    if (it.hasKey("miniHeight")) {
                        val height = it.getInt("miniHeight")
                        launcher.withPortraitMinHeight(height, YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.PX)
                    }
                    if (it.hasKey("interceptClose")) {
                        val interceptClose = it.getInt("interceptClose") == 1
                        launcher.withInterceptClose(interceptClose)
                    }
                    if (it.hasKey("bdAlpha")) {
                        val dimAlpha = it.getDouble("bdAlpha").toFloat()
                        launcher.withDimAlpha(dimAlpha)
                    }
                    val loadRnWindowId = synchronized(lock) {
                        val result = currentLoadRnWindowId
                        currentLoadRnWindowId++
                        result
                    }
                    // The dialog is opened on React's UI queue, while the id is returned to
                    // JavaScript right away.
                    reactApplicationContext?.runOnUiQueueThread {
                        openRnHalfWindow(withResult, launcher, this, loadRnWindowId)
                    }
                    return loadRnWindowId.toDouble()
                }
            }
            -1.0
        } ?: -1.0
    }

    /**
     * Resolves true only when addViewFromMap returns a positive result. reportViewStart runs
     * whenever a container was found, even if that result is not positive. reportViewEnd runs when
     * no container was found.
     */
    override fun addRnView(containerMap: ReadableMap,
        rnView: ReadableMap,
        layout: ReadableMap,
        promise: Promise) {
        // 默认获取当前Activity
        findTargetContainer(containerMap) { activity, rootView, resourceId ->
            if (activity != null && rootView != null) {
                val reactContainerView = createReactView(activity, rnView)
                val result = layoutHelper.addViewFromMap(rootView, resourceId, reactContainerView, layout)
                promise.resolve(result > 0)
                VMQualityMonitor.reportViewStart(containerMap, rnView)
            } else {
                VMQualityMonitor.reportViewEnd(containerMap, rnView)
                promise.resolve(false)
            }
        }
    }

    /**
     * Same flow as addRnView, except the view is placed through addViewRatio.
     */
    override fun addRnViewRatio(containerMap: ReadableMap,
        rnView: ReadableMap,
        layout: ReadableMap,
        promise: Promise) {
        // 默认获取当前Activity
        findTargetContainer(containerMap) { activity, rootView, resourceId ->

            if (activity != null && rootView != null) {
                val reactContainerView = createReactView(activity, rnView)
                val result = layoutHelper.addViewRatio(rootView, resourceId, reactContainerView, layout)
                promise.resolve(result > 0)
                VMQualityMonitor.reportViewStart(containerMap, rnView)
            } else {
                VMQualityMonitor.reportViewEnd(containerMap, rnView)
                promise.resolve(false)
            }
        }
    }

    /**
     * Same flow as addRnView, except the view is placed through addViewRelativeFromMap.
     */
    override fun addRnViewRelative(containerMap: ReadableMap,
        rnView: ReadableMap,
        layout: ReadableMap,
        promise: Promise) {
        // 默认获取当前Activity
        findTargetContainer(containerMap) { activity, rootView, resourceId ->
            if (activity != null && rootView != null) {
                val reactContainerView = createReactView(activity, rnView)
                val result =
                    layoutHelper.addViewRelativeFromMap(rootView, resourceId, reactContainerView, layout)

                promise.resolve(result > 0)
                VMQualityMonitor.reportViewStart(containerMap, rnView)
            } else {
                VMQualityMonitor.reportViewEnd(containerMap, rnView)
                promise.resolve(false)
            }
        }
    }

    /**
     * Returns the current activity's canonical class name. This is null when there is no activity,
     * and also for anonymous or local classes, which have no canonical name.
     */
    override fun getCurrentContainer(): String? {
        return activityMonitor.currentActivity?.javaClass?.canonicalName
    }

    /**
     * Returns "" when the activity is missing or does not implement IRnTabWidget.
     */
    override fun getCurrentTabWidget(activityName: String): String {
        RLog.info(TAG, "getCurrentTabWidget $activityName")
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        if (activity == null || activity !is IRnTabWidget) {
            RLog.error(TAG, "getCurrentTabWidgetIndex fail view not found or not subClass of IRnTabWidget")
            return ""
        }
        val tabId = activity.getCurrentTabId()
        RLog.info(TAG, "getCurrentTabWidgetIndex tabId $tabId!")
        return tabId
    }

    /**
     * Returns the widget's default tab id, or "" when the activity is missing or does not
     * implement IRnTabWidget.
     */
    override fun getCurrentTabWidgetExtra(activityName: String): String {
        RLog.info(TAG, "getCurrentTabWidget $activityName")
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        if (activity == null || activity !is IRnTabWidget) {
            RLog.error(TAG, "getCurrentTabWidgetIndex fail view not found or not subClass of IRnTabWidget")
            return ""
        }
        val defaultTabId = activity.getDefaultTabId()
        RLog.info(TAG, "getCurrentTabWidgetIndex extra $defaultTabId!")
        return defaultTabId
    }

    override fun getCurrentTabWidgetIndex(activityName: String): Double {
        RLog.info(TAG, "getCurrentTabWidgetIndex $activityName")
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        // 默认获取当前Activity
        if (activity == null || activity !is IRnTabWidget) {
            RLog.error(TAG, "getCurrentTabWidgetIndex fail view not found or not subClass of IRnTabWidget")
            return -1.0
        }
        // The current tab's position is where getTabViewAt gives the current tab id's view; -1 if none.
        val tabView = activity.getTabViewById(activity.getCurrentTabId())
        // Views are compared by identity. For example, with 3 tabs and the current id's view being
        // getTabViewAt(1), the result is 1. A null view or no match gives -1.
        val position = (0 until activity.getTabCount()).indexOfFirst { tabView != null && activity.getTabViewAt(it) === tabView }
        RLog.info(TAG, "getCurrentTabWidgetIndex position $position!")
        return position.toDouble()
    }

    override fun getName(): String {
        return ViewMonitorModule.NAME
    }

    /**
     * Synchronous and reads the view tree directly, so it must run on the UI thread. Returns -1.0
     * when the id does not resolve to a ViewPager.
     */
    override fun getViewPagerCurrentIndex(activityName: String, viewPagerId: String): Double {
        RLog.info(TAG, "getViewPagerCurrentIndex {$activityName, $viewPagerId}")
        val targetView = findTargetView(activityName, viewPagerId)
        if (targetView is ViewPager) {
            return targetView.currentItem.toDouble()
        }
        RLog.error(TAG, "getViewPagerCurrentIndex fail viewPagerId not found!")
        return -1.0
    }

    /**
     * Asynchronous version that is safe to call from any thread. It resolves currentItem as a
     * Double, or rejects when the view is missing or is not a ViewPager.
     */
    override fun getViewPagerCurrentIndexAsync(activityName: String,
        viewPagerId: String,
        promise: Promise) {
        RLog.info(TAG, "getViewPagerCurrentIndexAsync {$activityName, $viewPagerId}")
        findTargetView(activityName, viewPagerId) {
            if (it is ViewPager) {
                promise.resolve(it.currentItem.toDouble())
            } else {
                promise.reject("getViewPagerCurrentIndex fail viewPagerId not found!")
            }
        }
    }

    override fun isViewExist(activityName: String,
        uniqueId: String,
        isViewId: Boolean,
        promise: Promise) {
        // Runs on mainScope so that the synchronous @UiThread lookups run on the main thread.
        // isViewId chooses a lookup by fully qualified resource name or a lookup by tag.
        mainScope.launch {
            val result = if (isViewId) {
                findTargetView(activityName, uniqueId) != null
            } else {
                findTargetViewByTag(activityName, uniqueId) != null
            }
            RLog.info(TAG, "isViewExist {$activityName, $isViewId, $uniqueId}, result: $result")
            promise.resolve(result)
        }
    }

    /**
     * Stops activity tracking, detaches every stored pager and tab listener, and then cancels
     * mainScope. Any isViewExist coroutines that have not started yet are dropped by the cancel.
     */
    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        RLog.info(TAG, "onCatalystInstanceDestroy invoke! hash: ${hashCode()}")
        unWatch()
        removeAllPageChangedListener()
        removeAllTabChangedListener()
        mainScope.cancel()
    }

    /**
     * Only logs, like addListener. No native-side listener count is kept.
     */
    override fun removeListeners(count: Double) {
        RLog.info(TAG, "removeListeners $count")
    }

    /**
     * Returns false when no listener is stored under this key. The entry is removed before the
     * asynchronous detach, so a later setOnPageChangeListener for the same key is accepted at
     * once. The result of removePageListenerInner is always true.
     */
    override fun removePageChangeListener(activityName: String, viewPagerId: String): Boolean {
        RLog.info(
            TAG,
            "removeOnPageChangeListener {$activityName, $viewPagerId}, hash: ${hashCode()}",
        )
        val key = generateKey(activityName, viewPagerId)
        val listener = mapPagerListener[key]
        if (listener == null) {
            return false
        }
        mapPagerListener.remove(key)
        return removePageListenerInner(activityName, viewPagerId, listener)
    }

    /**
     * Returns true as soon as the removal is scheduled on the UI thread, even when no view carries
     * the tag. That case is only logged.
     */
    override fun removeRnView(activityName: String, viewTag: String): Boolean {
        RLog.info(TAG, "removeRnView {$activityName, $viewTag}, hash: ${hashCode()}")
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        if (activity != null) {
            activity.runOnUiThread { removeRnViewByTag(activity, viewTag) }
            return true
        }
        RLog.error(TAG, "removeRnView fail activity not found!")
        return false
    }

    /**
     * Returns false when no listener is stored for the key. Otherwise it drops the entry and
     * returns the widget's removal result.
     */
    override fun removeTabChangeListener(activityName: String, tabId: String): Boolean {
        RLog.info(
            TAG,
            "removeTabChangeListener {$activityName, $tabId}, hash: ${hashCode()}",
        )
        val key = generateKey(activityName, tabId)
        val listener = mapTabListener[key] ?: return false
        mapTabListener.remove(key)
        return removeTabListenerInner(activityName, tabId, listener)
    }

    /**
     * Returns false right away if a listener is already stored for the key. Otherwise it returns
     * true before the ViewPager has even been looked up, so a missing ViewPager is only logged.
     */
    override fun setOnPageChangeListener(activityName: String, viewPagerId: String): Boolean {
        val key = generateKey(activityName, viewPagerId)
        RLog.info(
            TAG,
            "setOnPageChangeListener {$activityName, $viewPagerId}, hash: ${hashCode()}",
        )
        val listener = mapPagerListener[key]
        if (listener != null) {
            RLog.error(TAG, "setOnPageChangeListener fail listener exist! key: $key")
            return false
        }
        findTargetView(activityName, viewPagerId) {
            if (it is ViewPager) {
                // The listener holds the ViewPager only weakly, so keeping the listener in
                // mapPagerListener does not keep the view reachable.
                val viewWeakRef = WeakReference(it)
                val eventEmitter =
                    reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                val listener = RnOnPageChangeListener(viewWeakRef, eventEmitter, viewPagerId)
                // Two calls can both pass the earlier check before either UI callback runs.
                // putIfAbsent lets only the first of them attach a listener.
                if (mapPagerListener.putIfAbsent(key, listener) != null) {
                    RLog.error(TAG, "setOnPageChangeListener fail listener exist! key: $key")
                    return@findTargetView
                }
                it.addOnPageChangeListener(listener)
                RLog.info(TAG, "setOnPageChangeListener success!")
            } else {
                RLog.error(TAG, "setOnPageChangeListener fail view not found or not subClass of ViewPager")
            }
        }
        return true
    }

    /**
     * Unlike the pager version, an existing listener for the same key is detached and replaced
     * instead of being refused. The map is updated before addTabChangedListener is called, so the
     * entry stays even when the widget returns false.
     */
    override fun setOnTabChangeListener(activityName: String, tabId: String): Boolean {
        RLog.info(
            TAG,
            "setOnTabChangeListener {$activityName, $tabId}, hash: ${hashCode()}",
        )
        val key = generateKey(activityName, tabId)
        val activity =
            if (activityName.isEmpty()) activityMonitor.currentActivity else activityMonitor.findActivityByName(
                activityName,
            )
        if (activity == null || activity !is IRnTabWidget) {
            RLog.error(TAG, "setOnTabChangeListener fail view not found or not subClass of IRnTabWidget")
            return false
        }
        val listener = mapTabListener[key]
        if (listener != null) {
            RLog.info(TAG, "remove exist listener:${listener.hashCode()} with key:$key")
            activity.removeTabChangedListener(listener)
        }
        val eventEmitter =
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        val newListener = RnOnTabChangedListener(eventEmitter, tabId)
        mapTabListener[key] = newListener
        val result = activity.addTabChangedListener(newListener)
        RLog.info(TAG, "setOnTabChangeListener success!")
        return result
    }

    /**
     * Stops activity tracking. onCatalystInstanceDestroy also calls this.
     */
    override fun unWatch() {
        activityMonitor.unregister()
        RLog.info(TAG, "unWatch ${hashCode()}")
    }

    /**
     * Starts activity tracking, which the name-based and current-activity lookups use.
     */
    override fun watch() {
        RLog.info(TAG, "watch ${hashCode()}")
        activityMonitor.register()
    }
}
