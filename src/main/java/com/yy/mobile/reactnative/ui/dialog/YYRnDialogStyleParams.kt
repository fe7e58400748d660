/*
 * Holds a dialog's display settings: background colour, soft-keyboard mode, back-key and cancel
 * behaviour, dim level, corners, and separate position and size settings for portrait and
 * landscape. The whole object goes into a Bundle under one fixed key with writeToBundle, and
 * fromBundle reads it back from the same key. The nested YYRnPopupPosParam turns percentages and
 * size units into pixels. It also applies status and navigation bar styles to the dialog's window.
 * The enums map their values to Android Gravity and soft-input constants.
 */
package com.yy.mobile.reactnative.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources.getSystem
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import androidx.annotation.ColorRes
import com.yy.mobile.reactnative.ui.style.SystemBarData
import com.yy.mobile.reactnative.ui.style.SystemBarStyle
import com.yy.mobile.reactnative.utils.RLog
import java.io.Serializable

/**
 * Stored in a Bundle as one Serializable object, so every nested type declared here also
 * implements Serializable.
 */
class YYRnDialogStyleParams : Serializable {
    companion object {

        /**
         * Returns null for a null bundle or when the key holds some other type, so callers must
         * handle a missing configuration.
         */
        fun fromBundle(bundle: Bundle?): YYRnDialogStyleParams? {
            bundle ?: return null
            val obj = bundle.getSerializable("yyRn_dialogParams")
            return if (obj is YYRnDialogStyleParams) {
                obj
            } else {
                null
            }
        }

        /**
         * Serves as the starting value of dimAlpha.
         */
        const val DEFAULT_DIM = 0.3f
    }

    var supportCenterDialogStyle: Boolean = true

    @ColorRes
    var backgroundColorRes: Int? = null
    internal var syncContextWindowStyle: Boolean? = null

    var backgroundColor: Int? = null

    internal var interceptClose = false

    /**
     * An explicit backgroundColor wins over the resource id. The resource is looked up only when a
     * context is given, otherwise the result is null.
     */
    internal fun getBackgroundColor(context: Context?): Int? {
        if(backgroundColor!=null) return backgroundColor
        if (backgroundColorRes != null && context != null) {
            return context.resources?.getColor(backgroundColorRes!!);
        }
        return null
    }

    var softInputMode: SoftInputMode? = null
    var isInterceptBackKey = true

    /**
     * Both orientations start with a params object whose gravities are null, so isCenter stays
     * false until gravities are set or createCenter is used.
     */
    var landscape: YYRnPopupPosParam? = YYRnPopupPosParam()
    var portrait: YYRnPopupPosParam? = YYRnPopupPosParam()
    var dimAlpha: Float? = DEFAULT_DIM
    var cancelable: Boolean? = true
    var corner: Corner? = null

    // 目前是否是中间的dialog样式
    fun isCenter(): Boolean {
        // Only the portrait params are checked and landscape is ignored. Both gravities must be
        // CENTER, and the support flag must be on.
        if (!supportCenterDialogStyle) return false
        portrait ?: return false
        return (portrait?.verticalGravity == VerticalGravity.CENTER &&
                portrait?.horizontalGravity == HorizontalGravity.CENTER)
    }

    fun writeToBundle(bundle: Bundle) {
        bundle.putSerializable("yyRn_dialogParams", this)
    }

    class YYRnPopupPosParam : Serializable {
        companion object {
            @JvmStatic
            fun createCenter(): YYRnPopupPosParam {
                return YYRnPopupPosParam().apply {
                    this.horizontalGravity = HorizontalGravity.CENTER
                    this.verticalGravity = VerticalGravity.CENTER
                }
            }

            /**
             * DesignedPX halves the size before scaling by density. For example, 100 at density
             * 3.0 gives 150, while DP gives 300 and PX gives 100. Fractions are cut off by toInt.
             */
            fun toPixels(size: Int, sizeType: SizeType): Int {
                when (sizeType) {
                    SizeType.PX -> return size
                    SizeType.DP -> return (size * getSystem().displayMetrics.density).toInt()
                    SizeType.DesignedPX -> return (size / 2.0f * getSystem().displayMetrics.density).toInt()
                    else -> return size
                }
            }
        }

        /**
         * An explicitly set height wins. Otherwise heightPercent of 1 or more gives MATCH_PARENT,
         * and a smaller value scales the full screen height, so 0.5 on a 2000 px screen gives
         * 1000. With neither set, the result is null.
         */
        var height: Int? = null
            get() {
                if (field != null) return field;
                heightPercent?.let {
                    if (it >= 1) {
                        return ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        return (it * getSystem().displayMetrics.heightPixels).toInt()
                    }
                }
                return null
            }
        var heightPercent: Float? = null

        internal var minHeightPx: Int? = null

        // 宽度占屏幕宽度的比例，大于等于 1 时为 MATCH_PARENT
        var widthPercent: Float? = null

        /**
         * Same rule as height, using screen width: 0.8 on a 1080 px screen gives 864.
         */
        var width: Int? = null
            get() {
                if (field != null) return field
                widthPercent?.let {
                    if (it >= 1) {
                        return ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        return (it * getSystem().displayMetrics.widthPixels).toInt()
                    }
                }
                return null
            }

        internal var navigationBarStyle: SystemBarData? = null
        internal var statusBarStyle: SystemBarData? = null
        var horizontalGravity: HorizontalGravity? = null
        var verticalGravity: VerticalGravity? = null

        var animation: Int? = null

        var sizeType = SizeType.DesignedPX

        enum class SizeType : Serializable {
            DesignedPX, DP, PX
        }

        /**
         * Converted to pixels once, when set, with the given unit rather than the sizeType field.
         */
        internal fun setMinHeight(height: Int, sizeType: SizeType) {
            this.minHeightPx = YYRnPopupPosParam.toPixels(height, sizeType)
        }

        /**
         * With no explicit status bar style and no syncing, a transparent status bar is used only
         * if the context is an Activity whose status bar colour is 0. If any style results, both
         * bars are applied with themeColor, and navigationBarStyle may be null. Otherwise the
         * window copies the activity's bars when syncContextStyle is true, or only a log line is
         * written.
         */
        fun fixSystemBar(context: Context?, dialog: Dialog?, themeColor: Int?, syncContextStyle:Boolean) {
            // This local shadows the field, so the fallback style affects only this call and is
            // never stored.
            val statusBarStyle = if (statusBarStyle == null && !syncContextStyle) {
                val activity = context as? Activity
                if (activity != null && activity.window?.statusBarColor == 0) {
                    RLog.info("RnDialogStyleParams", "fitSystemBar use transform statusBar")
                    SystemBarData(SystemBarStyle.TRANSPARENT)
                } else {
                    null
                }
            } else {
                statusBarStyle
            }
            if (statusBarStyle != null || navigationBarStyle != null) {
                SystemBarData.applySystemBars(
                    context,
                    dialog?.window,
                    themeColor,
                    statusBarStyle,
                    navigationBarStyle
                )
            }else{
                if (syncContextStyle){
                    SystemBarData.syncWithActivity(dialog?.window, context)
                }else{
                    RLog.info("RnDialogStyleParams", "fitSystemBar not syncContextStyle")
                }
            }
        }
    }

    /**
     * Each constant carries the Android Gravity flag for the horizontal axis.
     */
    enum class HorizontalGravity(val gravity: Int) : Serializable {
        LEFT(Gravity.LEFT),
        CENTER(Gravity.CENTER_HORIZONTAL),
        RIGHT(Gravity.RIGHT),
    }

    /**
     * Each constant carries the Android Gravity flag for the vertical axis.
     */
    enum class VerticalGravity(val gravity: Int) : Serializable {
        TOP(Gravity.TOP),
        CENTER(Gravity.CENTER_VERTICAL),
        BOTTOM(Gravity.BOTTOM),
    }

    class Corner : Serializable {
        var leftTop: Int = 0
        var rightTop: Int = 0
        var rightBottom: Int = 0
        var leftBottom: Int = 0
    }

    /**
     * Each constant carries the matching WindowManager soft-input flag.
     */
    enum class SoftInputMode(val mode: Int) : Serializable {
        ADJUST_RESIZE(SOFT_INPUT_ADJUST_RESIZE),
        ADJUST_PAN(SOFT_INPUT_ADJUST_PAN);

        companion object {

            /**
             * 从 Integer 转换为 SoftInputMode
             * @param mode 软键盘模式的序号，0 为 ADJUST_RESIZE，1 为 ADJUST_PAN
             * @return 对应的 SoftInputMode，如果没有对应的就返回 null
             */
            @JvmStatic
            fun parseFrom(mode: Int?): SoftInputMode? {
                return when (mode) {
                    0 -> ADJUST_RESIZE
                    1 -> ADJUST_PAN
                    else -> null // 其他值返回null
                }
            }

            /**
             * 从 String 转换为 SoftInputMode
             * 支持多种格式：字符串名称或数字字符串
             * @param mode 软键盘模式的字符串标识
             * @return 对应的 SoftInputMode，如果没有对应的就返回 null
             */
            @JvmStatic
            fun fromString(mode: String?): SoftInputMode? {
                // Numeric text goes through parseFrom, so "0" gives ADJUST_RESIZE while "2" and
                // "-1" give null. Names are matched after lowercasing, so "ADJUST_PAN" works, but
                // text with surrounding spaces gives null.
                return when {
                    mode == null -> null

                    // 尝试将字符串转换为数字
                    mode.toIntOrNull() != null -> parseFrom(mode.toInt())

                    // 尝试匹配字符串名称（不区分大小写）
                    mode.lowercase() == "adjust_resize" -> ADJUST_RESIZE
                    mode.lowercase() == "adjust_pan" -> ADJUST_PAN

                    else -> null
                }
            }
        }
    }
}
