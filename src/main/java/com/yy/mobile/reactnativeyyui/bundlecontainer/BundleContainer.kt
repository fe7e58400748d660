/*
 * Hosts a React Native module, loaded by bundle ID through YYReactNativeLauncher, as the only
 * child of a FrameLayout that React Native itself places as a component. The props bundleId,
 * moduleName, parameter and customPackages are set one by one, then onAfterUpdate compares them
 * with the snapshot taken at the last load and rebuilds the child view only when one differs or
 * nothing is loaded. unload releases the child and clears the loaded flag, so the next
 * onAfterUpdate builds a fresh one. Touches are reported to React Native as native gestures, and
 * each requestLayout posts a manual measure and layout pass at the current size.
 */
package com.yy.mobile.reactnativeyyui.bundlecontainer

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.NativeGestureUtil
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnative.utils.BundleUtils
import com.yy.mobile.reactnative.utils.RLog

class BundleContainer(context: ThemedReactContext) : FrameLayout(context) {
    private val context: ThemedReactContext = context
    /**
     * The hash code is part of the tag so log lines from several containers on screen can be told
     * apart.
     */
    private val instanceTag = "BundleContainer-${this.hashCode()}"

    private var reactView: YYReactNativeView? = null
    /**
     * 需要加载的业务包ID
     */
    var bundleId = 0
    /**
     * 需要加载的业务包模块名称
     */
    var moduleName = ""
        set(value) {
            field = value
        }
    /**
     * 需要加载的业务包模块参数
     */
    var parameter: String? = null

    /**
     * 自定义 ReactPackage 的 class name 列表
     */
    var customPackages: List<String>? = null

    /**
     * These four fields are the snapshot of the props used for the last load; onAfterUpdate
     * compares the live props against them to decide whether to reload.
     */
    private var isLoaded = false
    private var loadedBundleId: Int? = null
    private var loadedModuleName: String? = null
    private var loadedParameter: String? = null

    //布局测量
    private val layoutRunnable = Runnable {
        // Re-measures with EXACTLY specs at the container's current width and height and lays out
        // at its current bounds, so a child added or resized gets sized without waiting for a
        // parent layout pass.
        measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    companion object {
        private const val TAG = "BundleContainer"
    }

    private fun convertReadableMapToBundle(readableMap: ReadableMap): Bundle {
        val bundle = Bundle()
        // An exception ends the walk early; keys converted before it stay in the returned Bundle.
        try {
            val it = readableMap.keySetIterator()
            while (it.hasNextKey()) {
                val key = it.nextKey()
                val type = readableMap.getType(key)
                when (type) {
                    // A JS null is kept as a null String under the key, so the key is still
                    // present in the Bundle.
                    ReadableType.Null -> bundle.putString(key, null)
                    ReadableType.Boolean -> bundle.putBoolean(key, readableMap.getBoolean(key))
                    ReadableType.Number -> {
                        val value = readableMap.getDouble(key)
                        val longValue = value.toLong()
                        // Whole numbers become Long and others Double: 3.0 is stored as putLong 3,
                        // 3.5 as putDouble 3.5.
                        if (value == longValue.toDouble()) {
                            bundle.putLong(key, longValue)
                        } else {
                            bundle.putDouble(key, value)
                        }
                    }
                    ReadableType.String -> bundle.putString(key, readableMap.getString(key))
                    ReadableType.Map -> {
                        if (readableMap.getMap(key) != null) {
                            bundle.putBundle(key, convertReadableMapToBundle(readableMap.getMap(key)!!))
                        }
                    }
                    ReadableType.Array -> {
                        val array = readableMap.getArray(key)
                        if (array == null) {
                            continue
                        }
                        // Elements are sorted by type into three lists; null elements become empty
                        // Bundles, while booleans and nested arrays are dropped.
                        val bundleList = ArrayList<Bundle>()
                        val stringList = ArrayList<String>()
                        val doubleList = ArrayList<Double>()
                        for (i in 0 until array.size()) {
                            val elementType = array.getType(i)
                            when (elementType) {
                                ReadableType.Null -> bundleList.add(Bundle())
                                ReadableType.Map -> bundleList.add(convertReadableMapToBundle(array.getMap(i)))
                                ReadableType.Number -> doubleList.add(array.getDouble(i))
                                ReadableType.String -> stringList.add(array.getString(i))
                                else -> {}
                            }
                        }
                        // Only one list is stored, with maps first, then strings, then numbers:
                        // [1, "a"] is stored as the string list ["a"], and an empty array stores
                        // nothing.
                        if (bundleList.size > 0) {
                            bundle.putParcelableArrayList(key, bundleList)
                        } else if (stringList.size > 0) {
                            bundle.putStringArrayList(key, stringList)
                        } else if (doubleList.size > 0) {
                            bundle.putDoubleArray(
                                key,
                                listToDoubleArray(doubleList)
                            )
                        }
                    }
                    else -> {}
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            RLog.logThrowable(instanceTag, "convertReadableMapToBundle error: ", e)
        }
        return bundle
    }

    /**
     * True when both values are null or both are equal strings.
     */
    private fun isParameterUnchanged() = loadedParameter == null && parameter == null || loadedParameter == parameter

    private fun listToDoubleArray(list: ArrayList<Double>): DoubleArray {
        val result = DoubleArray(list.size)
        for (i in 0 until list.size) {
            result[i] = list[i] ?: 0.0
        }
        return result
    }

    /**
     * Each class name is loaded with Class.forName; a name that fails is logged and skipped, and
     * the rest keep the order of customPackages.
     */
    private fun loadCustomPackages(): List<Class<out ReactPackage>> {
        if (null == customPackages) {
            RLog.info(instanceTag, "customPackages is null")
            return emptyList()
        }
        return buildList {
            for (className in customPackages!!) {
                val reactPackage =
                    runCatching { Class.forName(className) }.onFailure { e ->
                        RLog.logThrowable(instanceTag, "addCustomPackage $className error", e)
                    }.getOrNull() as? Class<out ReactPackage>
                if (reactPackage != null) {
                    add(reactPackage)
                }
            }
        }
    }

    /**
     * Does nothing when no view is held; clearing the reference makes a second call a no-op.
     */
    private fun releaseView() {
        val view = reactView ?: return
        view.release()
        reactView = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // UP and CANCEL end the native gesture; every other action, and a null event, starts it.
        // All events still reach the children.
        if (ev == null || ev.action != MotionEvent.ACTION_UP && ev.action != MotionEvent.ACTION_CANCEL) {
            NativeGestureUtil.notifyNativeGestureStarted(this, ev)
        } else {
            NativeGestureUtil.notifyNativeGestureEnded(this, ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Called after each batch of prop updates. It reloads when bundleId, moduleName or parameter
     * differs from the snapshot, or nothing is loaded; a change to customPackages alone does not
     * reload. Example: bundleId 5 becoming 7 with the same module releases the old view and builds
     * a new one.
     */
    fun onAfterUpdate() {
        val isSameBundle = loadedBundleId == bundleId
        val isSameModule = loadedModuleName == moduleName
        val isSameProperty = isParameterUnchanged()
        if (!isSameBundle || !isSameModule || !isSameProperty || !isLoaded) {
            // Release runs only for a live load; after unload, isLoaded is false and reactView is
            // already null.
            if (isLoaded) {
                RLog.info(instanceTag, "reload bundle, loadedBundleId: $loadedBundleId, bundleId: $bundleId, loadedModuleName: $loadedModuleName, moduleName: $moduleName, loadedParameter: $loadedParameter, parameter: $parameter")
                releaseView()
            }
            // Removes whatever child is left, including a view that unload released but did not
            // detach.
            removeAllViews()

            RLog.info(instanceTag, "onAfterUpdate first load bundle, bundleId: $bundleId, moduleName: $moduleName, parameter: $parameter")
            // A non-null parameter is a JSON string turned into the module's initial properties by
            // BundleUtils.jsonStringToBundle; a null parameter starts the module without them.
            reactView = (
                    if (parameter != null) {
                        YYReactNativeLauncher.fromBundleId(bundleId, moduleName)
                            .setInitializeProperties(BundleUtils.jsonStringToBundle(parameter!!))
                    } else {
                        YYReactNativeLauncher.fromBundleId(bundleId, moduleName)
                    }
                    )
                .addReactPackages(loadCustomPackages())
                .createView(context)
                .origin as YYReactNativeView?
            reactView?.setIgnoreViewAttachDetach(true)
            // The view is added only when createView yields a YYReactNativeView, and it fills the
            // container.
            reactView?.let {
                addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }
            // The snapshot is recorded even when no view was created, so identical props do not
            // retry until one changes or unload runs.
            loadedBundleId = bundleId
            loadedModuleName = moduleName
            loadedParameter = parameter
            isLoaded = true
        } else {
            RLog.info(instanceTag, "onAfterUpdate ===> same bundle no reload")
        }
    }

    /**
     * Only releases the view and clears the flag; the child stays attached until the next
     * onAfterUpdate calls removeAllViews.
     */
    fun unload() {
        releaseView()
        isLoaded = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RLog.info(instanceTag, "onAttachedToWindow, isAddSuccess = $isLoaded")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RLog.info(instanceTag, "onDetachedFromWindow")

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        RLog.debug(instanceTag, "onLayout $left, $top, right: $right, bottom: $bottom")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
        RLog.debug(instanceTag, "onMeasure $parentWidth, $parentHeight")
    }

    override fun requestLayout() {
        super.requestLayout()
        // Every call posts layoutRunnable, so each layout request is followed by a manual pass on
        // the main thread.
        post(layoutRunnable)
    }
}
