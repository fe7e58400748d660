/*
 * Shows a React Native screen in an activity styled by parameters parsed from the launching
 * intent: system bar handling, soft input mode, an optional title bar, theme colours and an exit
 * animation. onCreate applies that styling, sets the layout and starts load(), which asks
 * isReadyToLoad and shows an error view with a retry when the answer is false. Progress and error
 * views are laid over the content while loading. Data passed to invokeDefaultOnBackPressed is kept
 * until onDestroy, which hands it to dataCallback.
 */
package com.yy.mobile.reactnative.ui.activity

import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.yy.mobile.reactnative.extends_.setBackgroundResByTheme
import com.yy.mobile.reactnative.extends_.setImageByTheme
import com.yy.mobile.reactnative.extends_.setTextColorResByTheme
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher.YYReactNativeLoadInfo
import com.yy.mobile.reactnative.ui.removeStateFromActivity
import com.yy.mobile.reactnative.ui.showDefaultProgressInActivity
import com.yy.mobile.reactnative.ui.showErrorInActivity
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.reactnative.utils.RLog
import com.yy.react_native.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 普通Activity使用
 * 其他介入请参考此类
 */
open class CommonRnActivity : BaseRNActivity() {

    private val logTag: String = "YYRn-CommonRnActivity"

    private var loadedData: ReadableMap? = null

    private var loadJob: Job? = null

    var dataCallback: ((data: ReadableMap?) -> Unit)? = null

    /**
     * Lazy because the intent is not yet attached while field initializers run; the parsed info is
     * then cached for the activity's lifetime.
     */
    private val loadInfoLazy: Lazy<YYReactNativeLoadInfo?> = lazy {
        YYReactNativeLoadInfo.fromIntent(intent)
    }

    private val currentLoadInfo: YYReactNativeLoadInfo? by loadInfoLazy

    private val styleParamsLazy: Lazy<YYRnActivityStyleParams?> = lazy {
        YYRnActivityStyleParams.parseFromIntent(intent = intent)
    }

    private val styleParams: YYRnActivityStyleParams? by styleParamsLazy

    /**
     * The lookup runs once on first access and is cached, so it must not be read before
     * setContentView in onCreate.
     */
    private val innerReactRootViewLazy =
        lazy { findViewById<YYReactRootView>(R.id.i) }

    private val innerReactRootView: YYReactRootView by innerReactRootViewLazy

    /**
     * Lets the configured proxy substitute adapted resources, keeping the original when no proxy
     * is configured or it returns null.
     */
    override fun getResources(): Resources {
        val original = super.getResources()
        val updated = getProxyResources(original)
        return updated ?: original
    }

    private fun getProxyResources(resources: Resources): Resources? {
        return YYReactInstanceManager.config.iAndroidProxy?.adaptResources(this, resources)
    }

    /**
     * [BaseRNActivity]加载RN流程所需view
     */
    override fun getYYReactRootView(): YYReactRootView? { return innerReactRootView }

    /**
     * [BaseRNActivity]加载RN流程所需横幅配置信息
     */
    override val loadInfo: YYReactNativeLoadInfo? get() = currentLoadInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 系统栏颜色适配
        styleParams?.fixSystemBar(this, loadInfo?.getThemeColor(this))

        //软件盘弹出时处理
        window.setSoftInputMode(
            styleParams?.softInputMode?.mode
                ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )

        // Window styling above comes before the layout is set; every findViewById below, and the
        // root view used by load(), depends on this call.
        setContentView(R.layout.d)

        findViewById<View>(R.id.d)?.setOnClickListener {
            finish()
        }

        applyThemeColor()

        if (hasTitle()) {
            findViewById<TextView>(R.id.j)?.let {
                it.text = styleParams?.title
            }
        } else {
            findViewById<View>(R.id.k)?.visibility = View.GONE
        }

        // Started last so the root view and title bar are in place before loading begins.
        load()
    }

    override fun finish() {
        super.finish()
        // The exit slide from the style params runs after super.finish(); without style params no
        // custom animation is applied.
        styleParams?.finishAnimation?.slide(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fires once with the data stored by invokeDefaultOnBackPressed(data), or with null if it never ran. The fields are
        // then cleared so the callback cannot run again.
        dataCallback?.invoke(loadedData)
        loadedData = null
        dataCallback = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        styleParams?.writeToBundle(outState)
    }

    private fun load() {
        // Cancelling the previous job keeps a retry from the error view from running two loads at
        // once; lifecycleScope also cancels the job when the activity is destroyed.
        loadJob?.cancel()

        loadJob = lifecycleScope.launch {
            RLog.info(logTag, "load start ")
            val result = isReadyToLoad(context = this@CommonRnActivity)
            RLog.info(logTag, "load result ${result}")
            // Only a false answer is reported here; it shows the error view, whose retry calls
            // load() again.
            if (!result) {
                onError(null)
            }
        }
    }

    /**
     * 加载出错
     */
    override fun onError(e: Exception?) {
        super.onError(e)
        RLog.info(logTag, "onError")
        // With a title bar the error view starts 45 dp down, e.g. 45 × 3.0 density = 135 px;
        // without one it starts at 0.
        showErrorInActivity(
            callback = {
                // reload
                load()
            },
            topMargin = if (hasTitle()) {
                (Resources.getSystem().displayMetrics.density * 45).toInt()
            } else {
                0
            },
            themeColor = currentLoadInfo?.getThemeColor(this)
        )
    }

    /**
     * 模块加载完成
     */
    override fun onReactContextReady(reactContext: ReactContext?) {
        RLog.info(logTag, "onLoaded")
        super.onReactContextReady(reactContext)
        removeStateFromActivity()
    }

    /**
     * 是否全部预加载模块加载完
     */
    override fun setModuleLoaded(moduleHasLoaded: Boolean) {
        super.setModuleLoaded(moduleHasLoaded)
        // Progress is shown only while modules are not yet loaded; a true value adds nothing here.
        if (!moduleHasLoaded) {
            if (hasTitle()) {
                // With a title bar the progress view is offset by 44.5 dp, e.g. 44.5 × 3.0 =
                // 133.5, which toInt() truncates to 133 px.
                showDefaultProgressInActivity(
                    topMargin = (44.5f * Resources.getSystem().displayMetrics.density).toInt(),
                    themeColor = currentLoadInfo?.getThemeColor(context = this)
                )
            } else {
                showDefaultProgressInActivity(
                    topMargin = 0,
                    themeColor = currentLoadInfo?.getThemeColor(context = this)
                )
            }
        }
    }

    /**
     * 监听到onBackPressed，执行默认后退处理
     */
    override fun invokeDefaultOnBackPressed(data: ReadableMap?) {
        // Stored before super.invokeDefaultOnBackPressed(data) starts back navigation, so onDestroy can hand it to
        // dataCallback.
        loadedData = data
        super.invokeDefaultOnBackPressed(data)
    }

    private fun applyThemeColor() {
        // Nothing is recoloured when the load info is missing or gives no theme colour, so the
        // layout keeps its own colours.
        currentLoadInfo?.getThemeColor(context = this)?.let { color ->
            findViewById<View>(R.id.e)?.setBackgroundColor(color)

            // Each helper chooses between the light and dark resource based on the theme colour.
            findViewById<TextView?>(R.id.j)?.setTextColorResByTheme(
                themeColor = color,
                lightTextColorRes = R.color.m,
                darkTextColorRes = R.color.l
            )

            findViewById<View?>(R.id.l)?.setBackgroundResByTheme(
                themeColor = color,
                lightColorRes = R.color.j,
                darkColorRes = R.color.i
            )

            findViewById<ImageView?>(R.id.d)?.setImageByTheme(
                themeColor = color,
                lightImageRes = R.drawable.c,
                darkImageRes = R.drawable.b
            )
        }
    }

    /**
     * False when there are no style params or their title is null or empty.
     */
    private fun hasTitle(): Boolean = styleParams?.run { !TextUtils.isEmpty(title) } ?: false
}
