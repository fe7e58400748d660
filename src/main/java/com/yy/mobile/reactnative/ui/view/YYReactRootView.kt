/*
 * Hosts a React Native screen inside a FrameLayout by wrapping one lazily created
 * TouchReactRootView. startReactApplication records the bundle id and path, then attachRootView
 * starts the app on the inner view and places it at child index 0, with an optional red
 * bundle-info label at index 1. setAppProperties either updates properties in place or, under
 * Fabric, rebuilds the inner view through ResetLazy. unmountReactApplication tears the instance
 * manager down. Every public addView overload throws, so children enter only through super.addView
 * calls here or through addChildView.
 */
package com.yy.mobile.reactnative.ui.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.NativeModule
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.uimanager.common.UIManagerType.FABRIC
import com.yy.mobile.reactnative.extends_.destroyOnJsQueueThread
import com.yy.mobile.reactnative.extends_.getLoadedBundleInfo
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.gc.YYRnGcHelper
import com.yy.mobile.reactnative.rnbridge.modules.RnYYUtilsModule
import com.yy.mobile.reactnative.utils.RLog

@Suppress("KotlinConstantConditions")
open class YYReactRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by setTouchIgnoreMoving; while null, onInterceptTouchEvent falls back to FrameLayout's
     * default.
     */
    private var touchInterceptor: ViewTouchInterceptor? = null

    /**
     * Label built by addBundleInfoView; kept so a later attach can remove the old label before
     * adding a new one.
     */
    private var bundleInfoView: TextView? = null

    /**
     * Stored by startReactApplication and reused when refreshReactRootView re-attaches, and by
     * unmountReactApplication, which passes -1 when this is null.
     */
    private var bundleId: Int? = null
    private var bundlePath: String? = null

    companion object {
        const val TAG = "YYReactRootView"
    }

    /**
     * A replaceable lazy is used so a Fabric property update can swap in a fresh root view;
     * reading innerReactRootView always returns the current one.
     */
    private val innerRootViewLazy = ResetLazy { TouchReactRootView(context) }

    internal val innerReactRootView: ReactRootView by innerRootViewLazy

    val reactInstanceManager: ReactInstanceManager?
        get() {
            return innerReactRootView.reactInstanceManager
        }

    /**
     * The view is detached from any old parent first, because addView fails for a child that
     * already has a parent. startReactApplication runs before the view is added, so
     * addBundleInfoView can already read the instance manager from innerReactRootView.
     */
    private fun attachRootView(
        reactRootView: ReactRootView,
        reactInstanceManager: ReactInstanceManager,
        moduleName: String,
        initialProperties: Bundle? = null,
        enableEagerAttachRoot: Boolean = false,
        bundleId: Int?,
        bundlePath: String?
    ) {
        (reactRootView.parent as? ViewGroup)?.removeView(reactRootView)

        RLog.info(TAG, "enable fabric ${ReactFeatureFlags.enableFabricRenderer}")
        reactRootView.setIsFabric(ReactFeatureFlags.enableFabricRenderer)

        reactRootView.startReactApplication(
            reactInstanceManager, moduleName, initialProperties,
            null
        )

        // With WRAP_CONTENT on either axis the inner view fills this view. Otherwise it takes this
        // view's current width and height, which can be 0x0 before the first layout; onSizeChanged
        // corrects that later.
        if (isWrapContent()) {
            super.addView(
                reactRootView, 0, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            addBundleInfoView(bundleId,bundlePath)
        } else {
            super.addView(
                reactRootView, 0, FrameLayout.LayoutParams(
                    this@YYReactRootView.width,
                    this@YYReactRootView.height
                )
            )
            addBundleInfoView(bundleId,bundlePath)
        }
    }

    /**
     * 添加文本标识
     */
    private fun addBundleInfoView(bundleId: Int?,bundlePath: String?) {
        try {
            val catalystInstance = innerReactRootView.reactInstanceManager?.getLoadedBundleInfo()

            // 获取 common bundle 的 id
            val cid = catalystInstance?.commonConfig?.id
            val yyConfig = YYReactInstanceManager.config
            if (yyConfig.shouldShowBundleInfo(bundleId,bundlePath,cid)) {
                RLog.info(TAG,"#bundleLoad addTextView bundleId:${bundleId}, bundlePath:${bundlePath}")
                if (bundleInfoView?.parent != null) {
                    (bundleInfoView?.parent as? ViewGroup)?.removeView(bundleInfoView)
                }
                bundleInfoView = TextView(context)
                bundleInfoView?.textSize = 10f
                // cV falls back to "" when there is no common bundle id or no version for it,
                // which drops the cid part from the text.
                val cV = if (cid != null) yyConfig.containerVersions[cid] ?: "" else ""
                if (bundleId != null) {
                    val ver = yyConfig.bundleVersions[bundleId]
                    val stringBuilder = StringBuilder("RN页面 id:$bundleId")
                    if (!TextUtils.isEmpty(ver) && ver != "0.0.0") {
                        stringBuilder.append(",ver:$ver")
                    }

                    if (!TextUtils.isEmpty(cV) && cV != "0.0.0") {
                        stringBuilder.append(",cid: $cid, cVer: $cV")
                    }
                    bundleInfoView?.text = stringBuilder.toString()
                } else {
                    bundleInfoView?.text = "RN页面"
                    if (!TextUtils.isEmpty(bundlePath)){
                        val bid:Int? = yyConfig.bundlePathIds[bundlePath]
                        bid?.let {
                            val ver = yyConfig.bundleVersions[it]
                            val stringBuilder = StringBuilder("RN页面 id:$it")
                            if (!TextUtils.isEmpty(ver) && ver != "0.0.0") {
                                stringBuilder.append(",ver:$ver")
                            }

                            if (!TextUtils.isEmpty(cV) && cV != "0.0.0") {
                                stringBuilder.append(",cid: $cid, cVer: $cV")
                            }
                            bundleInfoView?.text = stringBuilder.toString()
                        }
                    }
                }
                bundleInfoView?.setTextColor(Color.RED)
                val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                lp.leftMargin = 45
                lp.topMargin = 5
                // Index 1 puts the label directly above the root view at index 0.
                super.addView(bundleInfoView, 1, lp)
            }
        } catch (e: Exception) {
            RLog.error(TAG,"#addTextView ex:$e")
        }
    }

    private fun isWrapContent(): Boolean {
        // True only when layoutParams exist and at least one dimension is WRAP_CONTENT; null
        // layoutParams give false.
        return (layoutParams?.takeIf { it.width == ViewGroup.LayoutParams.WRAP_CONTENT || it.height == ViewGroup.LayoutParams.WRAP_CONTENT })?.let { true } == true
    }

    fun unmountReactApplication() {
        // Returns early so that reading innerReactRootView does not create a view only to tear it
        // down.
        if (!innerRootViewLazy.isInitialized()) {
            return
        }
        val instanceManager = innerReactRootView.reactInstanceManager
        if (instanceManager != null) {
            // Order: release the GC helper's hold, unmount the JS app from the root view, destroy
            // the manager, then run the JS-queue destroy keyed by bundleId.
            YYRnGcHelper.release(instanceManager)

            RLog.debug(TAG, "${hashCode()} unmountReactApplication")
            innerReactRootView.unmountReactApplication()

            instanceManager.destroy()

            instanceManager.destroyOnJsQueueThread(false,bundleId?:-1)
        }
    }

    /**
     * Every addView and addViewInLayout overload throws, so outside code cannot add children
     * directly; internal code calls super.addView instead.
     */
    override fun addView(child: View?) {
        throw Exception("YYReactRootView can not addView")
    }

    override fun addView(child: View?, index: Int) {
        throw Exception("YYReactRootView can not addView")
    }

    public override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?): Boolean {
        throw Exception("YYReactRootView can not addView")
    }

    public override fun addViewInLayout(
        child: View?,
        index: Int,
        params: ViewGroup.LayoutParams?,
        preventRequestLayout: Boolean
    ): Boolean {
        throw Exception("YYReactRootView can not addView")
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        throw Exception("YYReactRootView can not addView")
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        throw Exception("YYReactRootView can not addView")
    }

    override fun addView(child: View?, width: Int, height: Int) {
        throw Exception("YYReactRootView can not addView")
    }

    /**
     * Returns null when there is no manager or the current context has no catalyst instance.
     * Reified T lets callers write getNativeModule<X>() with no Class argument.
     */
    inline fun <reified T : NativeModule> getNativeModule(): T? {
        val manager = reactInstanceManager ?: return null
        if (manager.currentReactContext?.hasCatalystInstance() != true) {
            RLog.info(TAG, "getNativeModule catalystInstance destroy")
            return null
        }
        return manager.currentReactContext?.getNativeModule(T::class.java)
    }

    /**
     * The one public way to add a child, going through super to skip the throwing overrides.
     */
    fun addChildView(view: View, index: Int, layoutParams: FrameLayout.LayoutParams) {
        super.addView(view, index, layoutParams)
    }

    fun <T : NativeModule> getNativeModuleByClass(moduleClass: Class<T>): T? {
        val manager = reactInstanceManager ?: return null
        if (manager.currentReactContext?.hasCatalystInstance() != true) {
            RLog.info(TAG, "getNativeModule catalystInstance destroy")
            return null
        }
        return manager.currentReactContext?.getNativeModule(moduleClass)
    }

    /**
     * Returns null when RnYYUtilsModule is unavailable, its nativeProperties is null, or the key
     * is absent; otherwise it returns the value's toString().
     */
    fun getNativeProperty(key: String): String? {
        val rnYYUtilsModule = getNativeModule<RnYYUtilsModule>() ?: return null
        return rnYYUtilsModule.nativeProperties?.get(key)?.toString()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return touchInterceptor?.shouldIntercept(ev) ?: super.onInterceptTouchEvent(ev)
    }

    /**
     * Example: attached at 0x0, then onSizeChanged(1080, 1920, 0, 0) sets the inner view to
     * 1080x1920. The new params are applied in a post so setLayoutParams runs after this size
     * change. In wrap mode the inner view already uses MATCH_PARENT, so it is skipped.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (isWrapContent() || (w == oldw && h == oldh)) {
            return
        }
        // Only an inner view currently attached to a parent is resized.
        innerReactRootView.takeIf { it.parent != null }?.let { rootView ->
            rootView.layoutParams?.apply {
                width = w
                height = h
                rootView.post { setInnerLayoutParams(this) }
            }
        }
    }

    /**
     * Reading innerReactRootView here creates the inner view if needed; a non-TouchReactRootView
     * is ignored.
     */
    fun setOnReactRootViewLoadListener(listener: TouchReactRootView.OnReactRootViewLoadListener?) {
        val rootView = innerReactRootView as? TouchReactRootView ?: return
        rootView.rootViewLoadListener = listener
    }

    fun setViewInterceptEvent(hit: Boolean) {
        val rootView = innerReactRootView as? TouchReactRootView ?: return
        rootView.interceptEnable = hit
    }

    /**
     * Unlike Kotlin's lazy, this holder has no locking, and refreshReactRootView can replace the
     * value it returns.
     */
    inner class ResetLazy(private val initializer: () -> ReactRootView) :
        Lazy<ReactRootView> {

        private var lazyValue: ReactRootView? = null

        override val value: ReactRootView
            get() {
                lazyValue?.let {
                    return it
                }
                return initializer().also { lazyValue = it }
            }

        override fun isInitialized(): Boolean = lazyValue != null

        /**
         * Returns false when no view exists yet or it has no instance manager. Otherwise it
         * unmounts and detaches the old view, then builds a new one with the same module name and
         * stored bundle info.
         */
        fun refreshReactRootView(properties: Bundle?): Boolean {
            val rootView = lazyValue ?: return false
            val instanceManager = rootView.reactInstanceManager ?: return false
            val moduleName = rootView.jsModuleName
            RLog.info(TAG, "refresh $moduleName, $properties")
            rootView.unmountReactApplication()
            (rootView.parent as? ViewGroup)?.removeView(rootView)

            val refreshRootView = TouchReactRootView(context)
            // The new view is stored before attachRootView, so innerReactRootView reads made
            // during the attach see it.
            lazyValue = refreshRootView
            attachRootView(
                refreshRootView,
                instanceManager,
                moduleName,
                properties,
                bundleId = bundleId,
                bundlePath = bundlePath
            )
            return true
        }
    }

    private fun setInnerLayoutParams(layoutParams: ViewGroup.LayoutParams) {
        innerRootViewLazy.value.setLayoutParams(layoutParams)
    }

    /**
     * Only removes the inner view from its parent. The JS app stays mounted and the manager is not
     * destroyed; a later attach can re-add the same view.
     */
    fun detachInnerReactRootView() {
        if (!innerRootViewLazy.isInitialized()) {
            return
        }
        innerReactRootView.let { rootView ->
            (rootView.parent as? ViewGroup)?.removeView(rootView)
        }
    }

    /**
     * Returns false when no instance manager is set. Fabric views rebuild through
     * refreshReactRootView; other renderers just take the new appProperties.
     */
    fun setAppProperties(properties: Bundle?): Boolean {
        if (innerReactRootView.reactInstanceManager == null || !innerRootViewLazy.isInitialized()) {
            RLog.info(TAG, "setAppProperties error, not init")
            return false
        }

        return if (innerReactRootView.uiManagerType == FABRIC) {
            RLog.info(TAG, "setAppProperties with fabric")
            innerRootViewLazy.refreshReactRootView(properties)
        } else {
            innerReactRootView.appProperties = properties
            true
        }
    }

    /**
     * Replaces any earlier interceptor.
     */
    fun setTouchIgnoreMoving(ignoreHorizontalMoving: Boolean?, ignoreVerticalMoving: Boolean?) {
        touchInterceptor = ViewTouchInterceptor.create(ignoreHorizontalMoving, ignoreVerticalMoving)
    }

    /**
     * bundleId and bundlePath are stored before attaching so that a later refresh or unmount can
     * reuse them.
     */
    fun startReactApplication(
        reactInstanceManager: ReactInstanceManager,
        moduleName: String,
        initialProperties: Bundle? = null,
        enableEagerAttachRoot: Boolean = false,
        bundleId: Int?,
        bundlePath: String?
    ) {
        this.bundleId = bundleId
        this.bundlePath = bundlePath
        attachRootView(
            innerReactRootView,
            reactInstanceManager,
            moduleName,
            initialProperties,
            enableEagerAttachRoot,
            bundleId,
            bundlePath
        )
    }

}
