/*
 * Collects dialog style settings through chained calls and hands them to the launcher when a
 * provider is built. Each style setter writes into one lazily created YYRnDialogStyleParams.
 * Orientation-specific setters write into a portrait or landscape YYRnPopupPosParam, which is
 * created inside it on first use. Every with* method returns this so calls can chain.
 * createProviderWithCallback should come after the setters: it passes the params to showDialog
 * only if some style setter ran, then attaches the result callback and dismiss listener to the
 * fragment when it is a BaseRnDialogFragment.
 */
package com.yy.mobile.reactnative.ui.launchers

import android.content.DialogInterface
import androidx.annotation.AnimRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.YYReactNativeUIProvider
import com.yy.mobile.reactnative.ui.dialog.BaseRnDialogFragment
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.style.SystemBarData
import com.yy.mobile.reactnative.ui.style.SystemBarStyle

/**
 * 弹窗打开器
 */
class YYRnDialogLauncher(private val fragmentManager: FragmentManager?, private val launcher: YYReactNativeLauncher) {

    /**
     * Kept outside the style params and read only when a provider is created, so setting it
     * afterwards does not reach an already created fragment.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Lazy so createProviderWithCallback can use isInitialized() to tell whether any style setter
     * ran; withDismissListener does not touch it.
     */
    private val styleDelegate = lazy { YYRnDialogStyleParams() }

    /**
     * 设置竖屏时窗口最小高度，默认单位 dp
     */
    fun withPortraitMinHeight(
        minHeight: Int,
        sizeType: YYRnDialogStyleParams.YYRnPopupPosParam.SizeType = YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.DP,
    ): YYRnDialogLauncher {
        // portraitParam() creates the portrait entry on first use, so this alone is enough to make
        // the params non-null at build time.
        portraitParam().setMinHeight(minHeight, sizeType)
        return this
    }

    /**
     * 设置竖屏状态下 navigation bar 的样式
     */
    fun withPortraitNavigationBar(
        navigationBarStyle: SystemBarStyle,
        color: Int? = null
    ): YYRnDialogLauncher {
        portraitParam().navigationBarStyle = SystemBarData(navigationBarStyle, color)
        return this
    }

    /**
     * 竖屏下以百分比形式设置宽高
     */
    fun withPortraitPercentSize(
        width: Float? = null,
        height: Float? = null
    ): YYRnDialogLauncher {
        // Both percents are assigned even when null, so calling with only width clears an earlier
        // heightPercent. sizeType is forced to PX here, overwriting any unit set by an earlier
        // withPortraitSize; whichever call runs last decides the shared field.
        portraitParam().apply {
            this.widthPercent = width
            this.heightPercent = height
            sizeType = YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.PX
        }
        return this
    }

    /**
     * 竖屏下设置窗口宽高，单位由 sizeType 决定，默认 dp
     */
    fun withPortraitSize(
        width: Int?,
        height: Int?,
        sizeType: YYRnDialogStyleParams.YYRnPopupPosParam.SizeType = YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.DP
    ): YYRnDialogLauncher {
        // Null width or height is stored as given and clears a previously set value.
        portraitParam().apply {
            this.width = width
            this.height = height
            this.sizeType = sizeType
        }
        return this
    }

    /**
     * 设置竖屏状态下 status bar 的样式
     */
    fun withPortraitStatusBar(
        statusBarStyle: SystemBarStyle,
        color: Int? = null
    ): YYRnDialogLauncher {
        portraitParam().statusBarStyle = SystemBarData(statusBarStyle, color)
        return this
    }

    /**
     * 设置窗口 SoftInputMode
     */
    fun withSoftInputMode(softInputMode: YYRnDialogStyleParams.SoftInputMode?): YYRnDialogLauncher {
        styleParams().softInputMode = softInputMode
        return this
    }

    /**
     * 是否支持居中弹窗样式
     */
    fun withCenterDialogStyle(support: Boolean): YYRnDialogLauncher {
        styleParams().supportCenterDialogStyle = support
        return this
    }

    /**
     * Same as createProviderWithCallback with no callback, which sets the fragment's result
     * callback to null.
     */
    fun createProvider(): YYReactNativeUIProvider<DialogFragment>? = createProviderWithCallback()

    /**
     * 构建 Provider，并为其中的弹窗设置结果回调与关闭监听
     */
    fun createProviderWithCallback(
        result: ((ReadableMap) -> Unit)? = null
    ): YYReactNativeUIProvider<DialogFragment>? {
        // Passes null instead of an empty params object when only the dismiss listener, or nothing
        // at all, was configured.
        val styleParams = if (styleDelegate.isInitialized()) {
            styleParams()
        } else {
            null
        }
        // If showDialog returns null, no wiring happens and null is returned to the caller.
        return launcher.showDialog(fragmentManager, styleParams)?.apply {
            // Fragments of any other type receive neither the result callback nor the dismiss
            // listener.
            val rnFragment = (origin as? BaseRnDialogFragment)
            if (rnFragment != null) {
                // Adapts the callback to accept a nullable map: a null result from the fragment
                // reaches the caller as an empty JavaOnlyMap. When result is null, a null callback
                // is set, replacing any earlier one.
                rnFragment.setResultCallback(result?.let { r -> { data: ReadableMap? -> r(data ?: JavaOnlyMap()) } })
                // The listener value is read at this moment; later withDismissListener calls do
                // not affect this fragment.
                rnFragment.setDismissListener(this@YYRnDialogLauncher.dismissListener)
            }
        }
    }

    /**
     * 是否同步宿主窗口的样式
     */
    fun withSyncContextWindowStyle(sync: Boolean): YYRnDialogLauncher {
        styleParams().syncContextWindowStyle = sync
        return this
    }

    /**
     * 设置 backgroundColor 字段
     */
    fun withBackgroundColor(@ColorInt color: Int): YYRnDialogLauncher {
        styleParams().backgroundColor = color
        return this
    }

    /**
     * 设置 backgroundColorRes 字段
     */
    fun withBackgroundColorRes(@ColorRes res: Int): YYRnDialogLauncher {
        styleParams().backgroundColorRes = res
        return this
    }

    /**
     * 设置弹窗是否可取消
     */
    fun withCancelable(cancelable: Boolean): YYRnDialogLauncher {
        styleParams().cancelable = cancelable
        return this
    }

    /**
     * 四个角设置相同的圆角
     */
    fun withCorner(corner: Int): YYRnDialogLauncher {
        styleParams().apply {
            // A new Corner replaces the whole object, so withCorner and withCorners override each
            // other entirely; for example, withCorners(8, 8, 0, 0) followed by withCorner(4)
            // leaves all four corners at 4.
            this.corner = YYRnDialogStyleParams.Corner().apply {
                this.leftTop = corner
                this.leftBottom = corner
                this.rightTop = corner
                this.rightBottom = corner
            }
        }
        return this
    }

    /**
     * 分别设置四个角的圆角
     */
    fun withCorners(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int): YYRnDialogLauncher {
        styleParams().apply {
            // Argument order is leftTop, rightTop, leftBottom, rightBottom: top pair first, then
            // bottom pair.
            this.corner = YYRnDialogStyleParams.Corner().apply {
                this.leftTop = leftTop
                this.rightTop = rightTop
                this.leftBottom = leftBottom
                this.rightBottom = rightBottom
            }
        }
        return this
    }

    /**
     * 设置 dimAlpha 字段
     */
    fun withDimAlpha(alpha: Float): YYRnDialogLauncher {
        styleParams().dimAlpha = alpha
        return this
    }

    /**
     * Dialog 关闭的监听
     */
    fun withDismissListener(dismissListener: DialogInterface.OnDismissListener?): YYRnDialogLauncher {
        // Stored even when null, which removes a previously set listener.
        this.dismissListener = dismissListener
        return this
    }

    /**
     * 是否拦截返回键
     */
    fun withInterceptBackKey(interceptBack: Boolean): YYRnDialogLauncher {
        styleParams().isInterceptBackKey = interceptBack
        return this
    }

    /**
     * 是否拦截关闭
     */
    fun withInterceptClose(interceptClose: Boolean): YYRnDialogLauncher {
        styleParams().interceptClose = interceptClose
        return this
    }

    /**
     * 横屏动画
     * @param animation 动画资源
     */
    fun withLandscapeAnimation(@AnimRes animation: Int): YYRnDialogLauncher {
        landscapeParam().animation = animation
        return this
    }

    /**
     * 设置横屏下 status bar 和 navigation bar 的样式
     */
    fun withLandscapeBarStyles(
        statusBarStyle: SystemBarStyle?,
        navigationBarStyle: SystemBarStyle?
    ): YYRnDialogLauncher {
        landscapeParam().apply {
            // A null style leaves the existing landscape value untouched. The color is always null
            // here, unlike withLandscapeStatusBar, which accepts one.
            statusBarStyle?.let {
                this.statusBarStyle = SystemBarData(it, null)
            }
            navigationBarStyle?.let {
                this.navigationBarStyle = SystemBarData(it, null)
            }
        }
        return this
    }

    /**
     * 横屏布局方向
     */
    fun withLandscapeGravity(
        horizontalGravity: YYRnDialogStyleParams.HorizontalGravity?,
        verticalGravity: YYRnDialogStyleParams.VerticalGravity?
    ): YYRnDialogLauncher {
        landscapeParam().apply {
            // Both gravities are assigned even when null, so passing null clears an earlier
            // setting.
            this.horizontalGravity = horizontalGravity
            this.verticalGravity = verticalGravity
        }
        return this
    }

    /**
     * 设置横屏状态下 navigation bar 的样式
     */
    fun withLandscapeNavigationBar(
        navigationBarStyle: SystemBarStyle,
        color: Int? = null
    ): YYRnDialogLauncher {
        landscapeParam().navigationBarStyle = SystemBarData(navigationBarStyle, color)
        return this
    }

    /**
     * 横屏下以百分比形式设置宽高
     */
    fun withLandscapePercentSize(
        width: Float? = null,
        height: Float? = null
    ): YYRnDialogLauncher {
        // As in the portrait version, sizeType becomes PX and replaces any unit chosen by
        // withLandscapeSize; null arguments clear earlier percents.
        landscapeParam().apply {
            this.widthPercent = width
            this.heightPercent = height
            sizeType = YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.PX
        }
        return this
    }

    /**
     * 横屏下设置窗口宽高，单位由 sizeType 决定，默认 dp
     */
    fun withLandscapeSize(
        width: Int?,
        height: Int?,
        sizeType: YYRnDialogStyleParams.YYRnPopupPosParam.SizeType = YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.DP
    ): YYRnDialogLauncher {
        // Shares sizeType with withLandscapePercentSize, so the later of the two calls determines
        // the unit.
        landscapeParam().apply {
            this.width = width
            this.height = height
            this.sizeType = sizeType
        }
        return this
    }

    /**
     * 设置横屏状态下 status bar 的样式
     */
    fun withLandscapeStatusBar(
        statusBarStyle: SystemBarStyle,
        color: Int? = null
    ): YYRnDialogLauncher {
        landscapeParam().statusBarStyle = SystemBarData(statusBarStyle, color)
        return this
    }

    /**
     * 竖屏动画
     * @param animation 动画资源
     */
    fun withPortraitAnimation(@AnimRes animation: Int): YYRnDialogLauncher {
        portraitParam().animation = animation
        return this
    }

    /**
     * 设置竖屏下 status bar 和 navigation bar 的样式
     */
    fun withPortraitBarStyles(
        statusBarStyle: SystemBarStyle?,
        navigationBarStyle: SystemBarStyle?
    ): YYRnDialogLauncher {
        portraitParam().apply {
            // Mirrors withLandscapeBarStyles: null skips the field, and the color is always reset
            // to null.
            statusBarStyle?.let {
                this.statusBarStyle = SystemBarData(it, null)
            }
            navigationBarStyle?.let {
                this.navigationBarStyle = SystemBarData(it, null)
            }
        }
        return this
    }

    /**
     * 竖屏布局方向
     */
    fun withPortraitGravity(
        horizontalGravity: YYRnDialogStyleParams.HorizontalGravity?,
        verticalGravity: YYRnDialogStyleParams.VerticalGravity?
    ): YYRnDialogLauncher {
        portraitParam().apply {
            // Null values overwrite earlier gravities rather than keeping them.
            this.horizontalGravity = horizontalGravity
            this.verticalGravity = verticalGravity
        }
        return this
    }

    /**
     * Get-or-create: the same landscape object is reused, so successive landscape setters
     * accumulate on it. Calling this also initializes styleDelegate.
     */
    private fun landscapeParam(): YYRnDialogStyleParams.YYRnPopupPosParam {
        var landscapeParam = styleParams().landscape
        if (landscapeParam == null) {
            landscapeParam = YYRnDialogStyleParams.YYRnPopupPosParam()
            styleParams().landscape = landscapeParam
        }
        return landscapeParam
    }

    /**
     * Same get-or-create pattern as landscapeParam, for the portrait entry.
     */
    private fun portraitParam(): YYRnDialogStyleParams.YYRnPopupPosParam {
        var portraitParam = styleParams().portrait
        if (portraitParam == null) {
            portraitParam = YYRnDialogStyleParams.YYRnPopupPosParam()
            styleParams().portrait = portraitParam
        }
        return portraitParam
    }

    /**
     * The first call creates the params; every later call returns that same instance.
     */
    private fun styleParams(): YYRnDialogStyleParams = styleDelegate.value

}
