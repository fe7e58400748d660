/*
 * Collects everything needed to load a React Native bundle into one serializable
 * YYReactNativeLoadInfo, then hands it to a host: a dialog fragment, an activity, a plain fragment
 * or a view. The setters change the shared loadInfo and return the launcher for chaining, so
 * configuration comes first and one of the show, start or create methods comes last. The dialog,
 * activity and fragment paths write loadInfo into arguments or an Intent under the "yyRn_loadInfo"
 * key, and the view path passes it straight to loadBundle. The load callback lives on the launcher
 * rather than in loadInfo. It reaches fragments and views by direct assignment, and activities
 * through ActivityCallbackInjector, keyed by the Intent.
 */
package com.yy.mobile.reactnative.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.yy.mobile.reactnative.extends_.showAllowingStateLoss
import com.yy.mobile.reactnative.manager.reactpackages.YYLazyReactPackage
import com.yy.mobile.reactnative.manager.reactpackages.YYTurboReactPackage
import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import com.yy.mobile.reactnative.ui.activity.CommonRnActivity
import com.yy.mobile.reactnative.ui.activity.TranCommonRnActivity
import com.yy.mobile.reactnative.ui.activity.YYRnActivityStyleParams
import com.yy.mobile.reactnative.ui.dialog.YYCenterRnDialogFragment
import com.yy.mobile.reactnative.ui.dialog.YYCommonRnDialogFragment
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.fragment.YYCommonRnFragment
import com.yy.mobile.reactnative.ui.launchers.ActivityCallbackInjector
import com.yy.mobile.reactnative.ui.launchers.YYRnActivityLauncher
import com.yy.mobile.reactnative.ui.launchers.YYRnDialogLauncher
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.reactnative.utils.RLog
import java.io.Serializable

/**
 * The primary constructor is private; instances come from the companion factories, each of which
 * builds a YYReactNativeLoadInfo from its arguments.
 */
class YYReactNativeLauncher private constructor(val loadInfo: YYReactNativeLoadInfo) {
    /**
     * Not part of loadInfo, so it is never serialized; only hosts created after setLoadCallback
     * receive it.
     */
    private var loadCallback: OnReactLoadCallback? = null

    /**
     * 加载类型，有完整bundle，和一定上下文关系的split bundle
     */
    enum class BundleLoadType {
        FULL,
        SPLIT,
    }

    /**
     * When no strategy is set, getOrDefaultStrategy falls back to SPEED_PRIORITY.
     */
    enum class BuiltInBundleLoadStrategy {
        SPEED_PRIORITY,
        VERSION_PRIORITY,
    }

    /**
     * equals and hashCode are overridden to use only the five constructor properties, so two infos
     * that differ only in context, packages, theme or properties compare equal.
     */
    data class YYReactNativeLoadInfo(
        val moduleName: String,
        val bundleId: Int? = null,
        val loadType: BundleLoadType = BundleLoadType.FULL,
        val commonBundlePath: String? = null,
        val bundlePath: String? = null,
    ) : Serializable {
        /**
         * Filled by addPackage, addPackages, addReactPackages and addTurboPackage; duplicates are
         * not filtered out.
         */
        internal val packages: MutableList<Class<out ReactPackage>> = mutableListOf()
        /**
         * Appended by addDynamicNewArchSo; the same name can appear more than once.
         */
        internal val dynamicNewArchSoList: MutableList<String> = mutableListOf()

        /**
         * 业务方拥有的options实例，共享的一个bundle、同一个moduleName，通过不同的options实例区分
         */
        @Transient
        var initializeProperties: Bundle? = null

        /**
         * Defaults to "index" unless setMainModulePath changes it.
         */
        var mainModulePath:String? = "index"

        internal var isPreload: Boolean = false

        /**
         * Defaults to false; changed through setEnableEagerAttachRoot.
         */
        internal var enableEagerAttachRoot = false

        /**
         * 启动页的背景颜色的值
         */
        internal var themeColor: Int? = null

        /**
         * 启动页的背景颜色的resource id
         */
        internal var themeColorRes: Int? = null

        /**
         * 水平侧滑与mrn的冲突处理
         */
        var ignoreHorizontalMoving: Boolean? = null

        /**
         * 上下滑动与mrn的冲突处理
         */
        var ignoreVerticalMoving: Boolean? = null

        /**
         * 供业务显式指定bundle解析策略
         * SPEED_PRIORITY：速度优先（默认行为）
         * VERSION_PRIORITY：版本优先
         */
        internal var builtInBundleLoadStrategy: BuiltInBundleLoadStrategy? = null

        /**
         * 针对同一bundle的不同业务context
         */
        internal var context: String = ""

        /**
         * 业务方选择压缩算法
         */
        internal var packAlgorithm : PackAlgorithm = PackAlgorithm.Zip

        fun getOrDefaultStrategy(): BuiltInBundleLoadStrategy = builtInBundleLoadStrategy
            ?: BuiltInBundleLoadStrategy.SPEED_PRIORITY

        companion object {

            fun fromBundle(bundle: Bundle?): YYReactNativeLoadInfo? {
                return try {
                    val info =
                        bundle?.getSerializable("yyRn_loadInfo") as? YYReactNativeLoadInfo
                    info?.apply {
                        initializeProperties =
                            bundle.getBundle("yyRn_initializeProperties")
                    }
                } catch (ignore: Throwable) {
                    null
                }
            }

            /**
             * Mirrors fromBundle for Intent extras, using the same two keys and the same rule of
             * returning null on any failure.
             */
            fun fromIntent(intent: Intent?): YYReactNativeLoadInfo? {
                return try {
                    val info =
                        intent?.getSerializableExtra("yyRn_loadInfo") as? YYReactNativeLoadInfo
                    info?.apply {
                        initializeProperties =
                            intent.getBundleExtra("yyRn_initializeProperties")
                    }
                } catch (ignore: Throwable) {
                    null
                }
            }
        }

        fun toBundle(): Bundle = Bundle().also {
            writeToBundle(it)
        }

        /**
         * Leaves out packages, theme colours, strategy and initializeProperties.
         */
        override fun toString(): String {
            val sb = StringBuilder()

            sb.append("bundleId:")
                .append(bundleId)
                .append(", mainModulePath:")
                .append(mainModulePath)
                .append(", moduleName:")
                .append(moduleName)
                .append(", loadType:")
                .append(loadType)
                .append(", commonBundlePath:")
                .append(commonBundlePath)
                .append(", bundlePath:")
                .append(bundlePath)
                .append(", ctx: ")
                .append(context)

            return sb.toString()
        }

        fun writeToBundle(bundle: Bundle) {
            bundle.putSerializable("yyRn_loadInfo", this)
            if (initializeProperties != null) {
                bundle.putBundle("yyRn_initializeProperties", initializeProperties)
            }
        }

        /**
         * Uses the same two keys as writeToBundle, so fromIntent can read the result back.
         */
        fun writeToIntent(intent: Intent) {
            intent.putExtra("yyRn_loadInfo", this)
            if (initializeProperties != null) {
                intent.putExtra(
                    "yyRn_initializeProperties",
                    initializeProperties
                )
            }
        }

        /**
         * An explicit themeColor wins. Otherwise themeColorRes is resolved through the resources
         * and cached in themeColor, so later calls skip the lookup. Returns null when neither is
         * set, or when only the resource is set and context is null.
         */
        internal fun getThemeColor(context: Context?): Int? {
            themeColor?.let {
                return it
            }
            context?.apply {
                themeColorRes?.let {
                    val color = @Suppress("DEPRECATION") (this.resources.getColor(it))
                    themeColor = color
                    return color
                }
            }
            return null
        }

        /**
         * True as soon as either field is set, even if the resource id has not been resolved yet.
         */
        internal fun hasThemeColor(): Boolean {
            return themeColor != null || themeColorRes != null
        }

        /**
         * Combines the same five fields that equals compares, using the usual 31 multiplier; a
         * null bundleId or path contributes 0 through Kotlin's null-safe hashCode.
         */
        override fun hashCode(): Int {
            var result = moduleName.hashCode()
            result = 31 * result + bundleId.hashCode()
            result = 31 * result + loadType.hashCode()
            result = 31 * result + commonBundlePath.hashCode()
            result = 31 * result + bundlePath.hashCode()
            return result

        }

        override fun equals(other: Any?): Boolean {

            if (this === other) return true
            if (other !is YYReactNativeLoadInfo) return false
            if (moduleName != other.moduleName) {
                return false
            }
            if (bundleId != other.bundleId) {
                return false
            }
            if (loadType != other.loadType) {
                return false
            }
            if (commonBundlePath != other.commonBundlePath) {
                return false
            }
            return bundlePath == other.bundlePath
        }

        /**
         * Same effect as the launcher's setContext.
         */
        fun setBizContext(value: String) {
            context = value
        }
    }

    /**
     * onPageReady has an empty default body, so implementers override only what they need.
     */
    interface OnReactLoadCallback2 : OnReactLoadCallback {
        fun onPageReady()
        {

        }
    }

    /**
     * Both methods default to no-ops.
     */
    interface OnReactLoadCallback {
        fun onLoaded(view: YYReactRootView) {

        }

        fun onError(exception: java.lang.Exception?) {

        }

    }

    companion object {
        private const val TAG = "YYReactNativeLauncher"

        /**
         * Produces a SPLIT load identified only by bundle id, with both paths left null.
         */
        @JvmStatic
        fun fromBundleId(bundleId: Int, moduleName: String): YYReactNativeLauncher {
            return YYReactNativeLauncher(
                bundleId,
                moduleName
            )
        }

        @JvmStatic
        fun fromLoadInfo(loadInfo: YYReactNativeLoadInfo): YYReactNativeLauncher {
            return YYReactNativeLauncher(loadInfo)
        }

        /**
         * Produces a SPLIT load from a common bundle plus a business bundle, with no bundle id.
         */
        @JvmStatic
        fun fromCommonAndBizBundles(
            commonPath: String, bizPath: String, moduleName: String
        ): YYReactNativeLauncher {
            return YYReactNativeLauncher(commonPath, bizPath, moduleName)
        }

        @JvmStatic
        fun fromCommonAndBizBundlesWithId(
            commonPath: String, bizPath: String, moduleName: String, bundleId : Int?
        ): YYReactNativeLauncher {
            return YYReactNativeLauncher(commonPath, bizPath, moduleName,bundleId)
        }

        /**
         * Produces a FULL load from a single bundle file.
         */
        @JvmStatic
        fun fromBundlePath(bundlePath: String, moduleName: String): YYReactNativeLauncher {
            return YYReactNativeLauncher(bundlePath, moduleName)
        }
    }

    private constructor(bundleId: Int, moduleName: String) : this(
        YYReactNativeLoadInfo(
            moduleName,
            bundleId,
            BundleLoadType.SPLIT
        )
    )

    private constructor(bundlePath: String, moduleName: String) : this(
        YYReactNativeLoadInfo(
            moduleName = moduleName,
            loadType = BundleLoadType.FULL,
            bundlePath = bundlePath,
        )
    )

    private constructor(commonBundlePath: String, bundlePath: String, moduleName: String) : this(
        YYReactNativeLoadInfo(
            moduleName = moduleName,
            loadType = BundleLoadType.SPLIT,
            commonBundlePath = commonBundlePath,
            bundlePath = bundlePath,
        )
    )

    private constructor(commonBundlePath: String, bundlePath: String, moduleName: String, bundleId: Int?) : this(
        YYReactNativeLoadInfo(
            moduleName = moduleName,
            bundleId = bundleId,
            loadType = BundleLoadType.SPLIT,
            commonBundlePath = commonBundlePath,
            bundlePath = bundlePath,
        )
    )




    /**
     * Without style params, this always uses the non-centred YYCommonRnDialogFragment.
     */
    fun showDialog(fragmentManager: FragmentManager?): YYReactNativeUIProvider<DialogFragment>? {
        return showDialog(fragmentManager, null)
    }

    fun showDialog(
        fragmentManager: FragmentManager?, dialogStyleParams: YYRnDialogStyleParams?
    ): YYReactNativeUIProvider<DialogFragment>? {
        // Returns null without showing anything when the manager is null or already destroyed.
        fragmentManager?.let { fm ->
            if (fm.isDestroyed) {
                return null
            }
            // The centred variant is chosen only when params are given and isCenter() is true.
            val fragment: YYCommonRnDialogFragment =
                if (dialogStyleParams == null || !dialogStyleParams.isCenter()) {
                    YYCommonRnDialogFragment()
                } else {
                    YYCenterRnDialogFragment()
                }
            val args = Bundle()
            // loadInfo and the style params share one arguments Bundle, so their keys must not
            // collide.
            loadInfo.writeToBundle(args)
            dialogStyleParams?.apply {
                writeToBundle(args)
            }
            fragment.arguments = args
            fragment.loadCallback = loadCallback
            // After onSaveInstanceState, a normal show would throw IllegalStateException, so the
            // state-loss-tolerant extension is used instead.
            if (fm.isStateSaved) {
                fragment.showAllowingStateLoss(fm, fragment.javaClass.simpleName)
            } else {
                fragment.show(fm, fragment.javaClass.simpleName)
            }
            return YYReactNativeUIProvider(fragment)
        }
        return null
    }
    fun startActivity(context: Context?){
        startActivityWithExtras(context)
    }

    fun startActivityWithExtras(
        context: Context?, extras: Bundle? = null, params: YYRnActivityStyleParams? = null,
        result: ((ReadableMap)->Unit)? = null
    )
    {

        // A null context makes this a no-op.
        context?.let { ctx ->
            val themeColor = loadInfo.getThemeColor(ctx)
            var trans = false
            if (themeColor != null) {
                val alpha = Color.alpha(themeColor)
                RLog.info(TAG, "startActivityWithExtras ===> alpha: $alpha")
                // 主题色带透明度时使用透明Activity
                trans = alpha < 255
            }
            val cls: Class<out Activity?> =
                if (trans) TranCommonRnActivity::class.java else CommonRnActivity::class.java
            val intent = Intent(ctx, cls)
            // Writes happen in order: extras first, then style params (a default instance when a
            // theme colour is set but none were passed), then loadInfo. Later writes win on equal
            // keys.
            if (extras != null) {
                intent.putExtras(extras)
            }
            (if (loadInfo.hasThemeColor() && params == null) YYRnActivityStyleParams() else params)?.writeToIntent(
                intent
            )
            loadInfo.writeToIntent(intent)
            // Built only when a load callback or a result listener exists. It runs later against
            // the created CommonRnActivity, and a null data map is replaced by an empty
            // JavaOnlyMap so the listener always gets a map.
            val callback: ((CommonRnActivity) -> Unit)? = if ((loadCallback ?:result) == null) null
            else {
                {
                    it.loadCallback = loadCallback
                    it.dataCallback = result?.let { r -> { data: ReadableMap? -> r(data ?: JavaOnlyMap()) } }//支持对 Activity 监听数据回调
                }
            }
            // Registered before startActivity, keyed with this Intent, so the activity can find it
            // once it is created.
            ActivityCallbackInjector.register(
                ctx,
                callback,
                intent
            )
            ctx.startActivity(intent)
            // The slide animation runs after startActivity has been called.
            params?.apply {
                startAnimation?.slide(ctx)
            }
        }
    }
    /**
     * The launcher passes itself, so the returned launcher sees this loadInfo and callback.
     */
    fun createActivityLauncher(context: Context?): YYRnActivityLauncher = YYRnActivityLauncher(context, this)

    /**
     * 添加动态二进制支持
     * @param soName so name
     */
    fun addDynamicNewArchSo(soName : String) : YYReactNativeLauncher{
        loadInfo.dynamicNewArchSoList.add(soName)
        return this
    }


    /**
     * All four package methods append to the same list; only their accepted class bounds differ.
     */
    fun addPackage(clazz: Class<out YYLazyReactPackage>): YYReactNativeLauncher {
        loadInfo.packages.add(clazz)
        return this
    }

    fun addPackages(clazz: List<Class<out YYLazyReactPackage>>): YYReactNativeLauncher {
        loadInfo.packages.addAll(clazz)
        return this
    }

    fun addReactPackages(list: List<Class<out ReactPackage>>): YYReactNativeLauncher {
        loadInfo.packages.addAll(list)
        return this
    }

    fun addTurboPackage(clazz: Class<out YYTurboReactPackage>): YYReactNativeLauncher {
        loadInfo.packages.add(clazz)
        return this
    }
    /**
     * The fragment gets a fresh Bundle of loadInfo as its arguments; the caller is responsible for
     * attaching it.
     */
    fun createFragment(): YYReactNativeUIProvider<Fragment> {
        val fragment = YYCommonRnFragment()
        fragment.arguments = loadInfo.toBundle()
        fragment.loadCallback = loadCallback
        return YYReactNativeUIProvider(fragment)
    }

    /**
     * Loading starts immediately. The callback is assigned before loadBundle, so it is already in
     * place if loading reports back right away.
     */
    fun createView(context: Context): YYReactNativeUIProvider<YYReactNativeView> {
        val view = YYReactNativeView(context)
        view.loadCallback = loadCallback
        view.loadBundle(loadInfo)
        return YYReactNativeUIProvider(view)
    }
    /**
     * Same as createView(context), with showState also passed to the view.
     */
    fun createView(context: Context,showState: Boolean): YYReactNativeUIProvider<YYReactNativeView> {
        val view = YYReactNativeView(context = context,showState = showState)
        view.loadCallback = loadCallback
        view.loadBundle(loadInfo)
        return YYReactNativeUIProvider(view)
    }

    fun createDialogLauncher(fragmentManager: FragmentManager?): YYRnDialogLauncher {
        return YYRnDialogLauncher(fragmentManager, this)
    }

    /**
     * Calling this with no argument stores false.
     */
    fun setIgnoreHorizontalMoving(ignoreHorizontalMoving: Boolean =false): YYReactNativeLauncher {
        loadInfo.ignoreHorizontalMoving = ignoreHorizontalMoving
        return this
    }
    fun setIgnoreVerticalMoving(ignoreVerticalScrolling: Boolean): YYReactNativeLauncher {
        loadInfo.ignoreVerticalMoving = ignoreVerticalScrolling
        return this
    }
    fun setEnableEagerAttachRoot(enableEagerAttach: Boolean): YYReactNativeLauncher {
        loadInfo.enableEagerAttachRoot = enableEagerAttach
        return this
    }

    /**
     * 业务根据自己情况设置context
     */
    fun setContext(context: String): YYReactNativeLauncher {
        // Same effect as YYReactNativeLoadInfo.setBizContext.
        loadInfo.context = context
        return this
    }
    /**
     * Only affects hosts created after this call.
     */
    fun setLoadCallback(callback: OnReactLoadCallback): YYReactNativeLauncher {
        this.loadCallback = callback
        return this
    }

    /**
     * 设置mainModulePath
     */
    fun setMainModulePath(path: String): YYReactNativeLauncher {
        loadInfo.mainModulePath = path
        return this
    }

    /**
     * 启动页的背景色
     * @param color 颜色的值，如 Color.WHITE
     * @return YYReactNativeLauncher
     */
    fun setThemeColor(color: Int): YYReactNativeLauncher  {
        // Takes precedence over themeColorRes in getThemeColor. Its alpha decides whether the
        // transparent activity is used.
        loadInfo.themeColor = color
        return this
    }

    /**
     * 启动页的背景色
     * @param resId 颜色的resource id
     * @return YYReactNativeLauncher
     */
    fun setThemeColorRes(@ColorRes resId: Int): YYReactNativeLauncher{
        // Resolved lazily in getThemeColor, and only when no explicit colour is set.
        loadInfo.themeColorRes = resId
        return this
    }

    /**
     * 设置内置bundle的解析策略
     */
    fun setBuiltInBundleLoadStrategy(strategy: BuiltInBundleLoadStrategy) : YYReactNativeLauncher {
        // When never called, getOrDefaultStrategy reports SPEED_PRIORITY.
        loadInfo.builtInBundleLoadStrategy = strategy
        return this
    }
    /**
     * Not serialized with loadInfo; it travels under the separate "yyRn_initializeProperties" key.
     */
    fun setInitializeProperties(properties: Bundle): YYReactNativeLauncher  {
        loadInfo.initializeProperties = properties
        return this
    }

}
