/*
 * Collects popup settings (url, per-orientation size, gravity and animation, corners, colours,
 * title bar, close button, extension modules and a dismiss listener) into one WebViewPopupParam,
 * then hands them to WebViewPopupComponent when shown. Callers start through the companion
 * factories, either wrapping an existing param or starting a fresh one from a url. Every setter
 * changes the held param and returns the builder for chaining. The orientation setters reuse the
 * existing landscape or portrait object, so animation, size and gravity calls combine in any
 * order. withParam swaps out the whole param and drops everything set before it, so call it first.
 */
package com.duowan.companion.webview.popup

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.duowan.companion.webview.fragment.CustomApiModuleData
import com.duowan.companion.webview.popup.WebViewPopupParam.AnimationType
import com.duowan.companion.webview.popup.WebViewPopupParam.WebViewPopupPosParam.HorizontalGravity
import com.duowan.companion.webview.popup.WebViewPopupParam.WebViewPopupPosParam.SizeType
import com.duowan.companion.webview.popup.WebViewPopupParam.WebViewPopupPosParam.VerticalGravity
import com.duowan.companion.webview.popup.WebViewPopupParam.WebViewPopupTitleBarParam
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog

/**
 * webview 弹窗工厂，通过 url 或者 {@link WebViewPopupParam} 获取。需要弹窗的地方调用 {@link #show(FragmentActivity)} 或者 {@link #showIn(Context)}
 */
class WebViewPopupBuilder private constructor(private var param: WebViewPopupParam) {

    /**
     * Starts from a default WebViewPopupParam with only url set; all other fields keep that
     * class's defaults.
     */
    private constructor(url: String) : this(WebViewPopupParam().apply {
        this.url = url
    })

    /**
     * Stays null until addModule or setModules is called, so show passes null when no module was
     * ever added.
     */
    private var modules: ArrayList<CustomApiModuleData>? = null
    /**
     * Log tag used by parseNeedExitCollapse.
     */
    private val tag = "WebViewPopupBuilder"
    /**
     * Held here rather than in param, so withParam never clears it; show passes it straight
     * through.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * 设置关闭按钮的显示、图标以及位置(topMargin, leftMargin)
     */
    fun closeButton(isShow: Boolean = false, closeIconResId: Int?, topMargin: Double = 0.086, leftMargin: Double = 0.840): WebViewPopupBuilder {
        // Reuses an existing close-button object and updates it in place; a new one is made only
        // when none exists.
        val closeBtnParam = if (param.closeBtnParam == null) WebViewPopupParam.WebViewPopupCloseParam() else param.closeBtnParam
        // All four fields are overwritten on every call, so omitted margins fall back to the
        // defaults 0.086 and 0.840 even if other values were set earlier.
        closeBtnParam?.apply {
            this.isShow = isShow
            this.topMargin = topMargin
            this.leftMargin = leftMargin
            this.closeIconResId = closeIconResId
        }
        // Needed when a new object was created; in the reuse case it assigns the same object back.
        param.closeBtnParam = closeBtnParam
        return this
    }

    fun withUrl(url: String): WebViewPopupBuilder {
        param.url = url
        return this
    }

    /**
     * Unlike withUrl, this also updates needExitCollapse from the url's query.
     */
    fun withUrlNeedExitCollapse(url: String): WebViewPopupBuilder {
        param.url = url
        parseNeedExitCollapse(url)
        return this
    }

    /**
     * 设置模块支持的功能
     */
    fun addModule(module: CustomApiModuleData): WebViewPopupBuilder {
        // Created lazily; duplicates are not checked, so adding the same module twice keeps both
        // entries.
        if (modules == null) {
            modules = ArrayList()
        }
        modules?.add(module)
        return this
    }

    fun setModules(modules: List<CustomApiModuleData>): WebViewPopupBuilder {
        if (this.modules == null) {
            this.modules = ArrayList()
        }
        // Copies the given elements into the builder's own list, so later changes to the caller's
        // list do not affect it; an empty list clears all modules.
        this.modules?.run {
            clear()
            addAll(modules)
        }
        return this
    }

    fun withParam(webViewPopupParam: WebViewPopupParam?):WebViewPopupBuilder {
        // A null argument is ignored, so the current param and its settings remain.
        if (webViewPopupParam == null) return this
        // Replaces everything set so far on the old param, including url and orientation settings.
        // The new object is kept by reference, and later setters change it directly.
        param = webViewPopupParam
        return this
    }

    /**
     * 设置背景的透明度
     */
    fun backgroundAlpha(alpha: Float): WebViewPopupBuilder {
        param.backGroundAlpha = alpha
        return this
    }

    /**
     * 设置from
     */
    fun from(from: String): WebViewPopupBuilder {
        param.from = from
        return this
    }

    /**
     * 设置圆角的mode以及半径(dp)
     */
    fun corner(mode: Int, dpRadius: Int): WebViewPopupBuilder {
        if (param.corner == null) {
            param.corner = WebViewPopupParam.WebViewCornerParam()
        }

        // Mode and radius are both replaced on each call.
        param.corner?.run {
            this.mode = mode
            // Converts dp to px with the app's display density, or the system density when the app
            // context is unavailable. toInt truncates: 3 dp at density 1.5 gives 4.5, which
            // becomes 4, and 8 dp at density 2.75 gives 22.
            this.radius = (dpRadius * (BasicConfig.getInstance()?.appContext?.resources ?: Resources.getSystem())
                    .displayMetrics.density).toInt()
        }
        return this
    }

    /**
     * 设置背景的颜色
     */
    fun backgroundColor(color: String): WebViewPopupBuilder {
        param.backGroundColor = color
        return this
    }

    /**
     * 开关cancelable
     */
    fun cancelable(cacelAble: Boolean): WebViewPopupBuilder {
        param.cancelable = cacelAble
        return this
    }

    /**
     * 全屏(true: 全屏显示页面)
     */
    fun fullScreen(isFull: Boolean): WebViewPopupBuilder {
        param.isFullScreen = isFull
        return this
    }

    /**
     * 设置底部阴影的透明度
     */
    fun dimAlpha(alpha: Float): WebViewPopupBuilder {
        param.dimAlpha = alpha
        return this
    }

    /**
     * 设置横屏的动画
     */
    fun landscapeAnimation(animationType: AnimationType?): WebViewPopupBuilder {
        // Reuses the landscape object, so size and gravity set earlier are kept.
        val posParam = if (param.landscape != null) param.landscape else WebViewPopupParam.WebViewPopupPosParam()
        // A null animation type is stored as NONE's value rather than as null.
        posParam?.animationType = animationType?.value ?: AnimationType.NONE.value
        param.landscape = posParam
        return this
    }

    /**
     * 设置横屏和竖屏的动画
     */
    fun animations(landscapeAnimation: AnimationType, portraitAnimation: AnimationType): WebViewPopupBuilder {
        // Landscape is set first, then portrait; each call changes only its own orientation's
        // animation.
        return landscapeAnimation(landscapeAnimation).portraitAnimation(portraitAnimation)
    }

    /**
     * 设置横屏尺寸(width,height)及其单位
     */
    fun landscapeSize(width: Int, height: Int, sizeType: SizeType): WebViewPopupBuilder {
        // sizeType, width and height are set together, so the unit always matches the numbers from
        // the latest call.
        val posParam = if (param.landscape != null) param.landscape else WebViewPopupParam.WebViewPopupPosParam()
        posParam?.apply {
            this.sizeType = sizeType
            this.width = width
            this.height = height
        }
        param.landscape = posParam
        return this
    }

    /**
     * @param horizontalGravity 设置 横向摆放位置 @see WebViewPopupPosParam.HorizontalGravity
     * @param verticalGravity 设置 纵向的摆放位置 @see WebViewPopupPosParam.VerticalGravity
     */
    fun landscapeGravity(horizontalGravity: HorizontalGravity, verticalGravity: VerticalGravity): WebViewPopupBuilder {
        // Stores the enums' values, not the enums, in the shared landscape object, keeping its
        // size and animation.
        val posParam = if (param.landscape != null) param.landscape else WebViewPopupParam.WebViewPopupPosParam()
        posParam?.apply {
            this.horizontalGravity = horizontalGravity.value
            this.verticalGravity = verticalGravity.value
        }
        param.landscape = posParam
        return this
    }

    /**
     * 从 url 的 needExitCollapse 参数解析是否需要退出折叠
     */
    fun parseNeedExitCollapse(url: String) {
        try {
            // A missing parameter yields null, which the comparison below turns into false.
            val needExitCollapse = Uri.parse(url).getQueryParameter("needExitCollapse")
            MLog.logInfo(tag, "needExitCollapse=$needExitCollapse")
            // The match is exact and case-sensitive: needExitCollapse=true gives true, while
            // =TRUE, =1 or no parameter give false, overwriting any earlier value.
            param.needExitCollapse = ("true" == needExitCollapse)
        } catch (e: java.lang.Exception) {
            // A parse failure is only logged; needExitCollapse keeps its previous value and the
            // builder stays usable.
            MLog.logExceptionError(tag, e)
        }
    }

    /**
     * 设置横屏尺寸(width,height) 设计稿中的像素px
     */
    fun landscapeDesignedPx(width: Int, height: Int): WebViewPopupBuilder {
        // The three landscape size helpers all call landscapeSize and differ only in the SizeType
        // they store.
        return landscapeSize(width, height, SizeType.DesignedPX)
    }

    /**
     * 设置横屏尺寸(width,height) 像素px
     */
    fun landscapePx(width: Int, height: Int): WebViewPopupBuilder {
        return landscapeSize(width, height, SizeType.PX)
    }

    /**
     * 设置横屏尺寸(width,height) dp
     */
    fun landscapeDp(width: Int, height: Int): WebViewPopupBuilder {
        return landscapeSize(width, height, SizeType.DP)
    }

    /**
     * 设置弹层id
     */
    fun popLayerId(popLayerId: String): WebViewPopupBuilder {
        param.popLayerId = popLayerId
        return this
    }

    /**
     * 设置竖屏的动画
     */
    fun portraitAnimation(animationType: AnimationType?): WebViewPopupBuilder {
        // Mirrors landscapeAnimation for the portrait object; null becomes NONE's value.
        val posParam = if (param.portrait != null) param.portrait else WebViewPopupParam.WebViewPopupPosParam()
        posParam?.animationType = animationType?.value ?: AnimationType.NONE.value
        param.portrait = posParam
        return this
    }

    /**
     * 设置竖屏尺寸(width,height) DP
     */
    fun portraitDp(width: Int, height: Int): WebViewPopupBuilder {
        return portraitSize(width, height, SizeType.DP)
    }

    /**
     *  竖屏对齐方式：
     * @param horizontalGravity 设置 横向摆放位置 @see WebViewPopupPosParam.HorizontalGravity
     * @param verticalGravity 设置 纵向的摆放位置 @see WebViewPopupPosParam.VerticalGravity
     */
    fun portraitGravity(horizontalGravity: HorizontalGravity, verticalGravity: VerticalGravity): WebViewPopupBuilder {
        // Same as landscapeGravity but on the portrait object, keeping the portrait size and
        // animation.
        val posParam = if (param.portrait != null) param.portrait else WebViewPopupParam.WebViewPopupPosParam()
        posParam?.apply {
            this.horizontalGravity = horizontalGravity.value
            this.verticalGravity = verticalGravity.value
        }
        param.portrait = posParam
        return this
    }

    /**
     * 设置竖屏尺寸(width,height) 像素px
     */
    fun portraitPx(width: Int, height: Int): WebViewPopupBuilder {
        return portraitSize(width, height, SizeType.PX)
    }

    /**
     * 设置竖屏尺寸(width,height)及其单位
     */
    fun portraitSize(width: Int, height: Int, sizeType: SizeType): WebViewPopupBuilder {
        // Portrait counterpart of landscapeSize; portraitDp and portraitPx both end up here.
        val posParam = if (param.portrait != null) param.portrait else WebViewPopupParam.WebViewPopupPosParam()
        posParam?.apply {
            this.sizeType = sizeType
            this.width = width
            this.height = height
        }
        param.portrait = posParam
        return this
    }

    /**
     * 创建页面顶部的标题栏
     * @param withTitleBar : 显示与否
     * @param backIconResId : 返回按钮资源ID
     * @param closeIconResId : 关闭按钮资源ID
     * @param titleText : 标题文字
     * @param titleTextSize : 标题字号大小(dp)
     */
    fun titleBar(withTitleBar: Boolean,
                 backIconResId: Int?,
                 closeIconResId: Int?,
                 titleText: String?,
                 titleTextColor: String?,
                 titleTextSize: Float?,
                 titleBarType: WebViewPopupTitleBarParam.TitleBarType):WebViewPopupBuilder{
        // Reuses an existing title-bar object, but every field below is overwritten, so passing
        // null clears a value set earlier.
        val titleBarParam = if (param.titleBarParam == null) WebViewPopupParam.WebViewPopupTitleBarParam() else param.titleBarParam
        titleBarParam?.apply {
            this.withTitleBar = withTitleBar
            this.backIconResId = backIconResId
            this.closeIconResId = closeIconResId
            this.titleText = titleText
            this.titleTextColor = titleTextColor
            this.titleTextSize = titleTextSize
            this.titleBarType = titleBarType
        }

        param.titleBarParam = titleBarParam
        return this
    }

    /**
     * Passing null removes a listener set earlier.
     */
    fun onDismissListener(listener: DialogInterface.OnDismissListener?): WebViewPopupBuilder {
        this.dismissListener = listener
        return this
    }

    fun showIn(context: Context?): IWebViewPopupWrapperInterface? {
        // Safe cast: a Context that is not a FragmentActivity, such as an application context, is
        // passed on as null instead of throwing.
        return show(context as? FragmentActivity)
    }

    fun show(activity: FragmentActivity?): IWebViewPopupWrapperInterface? {
        // Reads the param, modules and listener at call time, so setter calls made after one show
        // affect a later show.
        return WebViewPopupComponent.show(activity, param, modules, dismissListener)
    }

    companion object {
        /**
         * JvmStatic lets Java callers use WebViewPopupBuilder.createFromParam without going
         * through Companion.
         */
        @JvmStatic
        fun createFromParam(param: WebViewPopupParam): WebViewPopupBuilder {
            // The given param is not copied, so builder setters change the caller's object.
            return WebViewPopupBuilder(param)
        }

        @JvmStatic
        fun fromUrl(url: String): WebViewPopupBuilder {
            // Starts a new param holding only the url; needExitCollapse is not parsed here, unlike
            // in withUrlNeedExitCollapse.
            return WebViewPopupBuilder(url)
        }
    }

}
