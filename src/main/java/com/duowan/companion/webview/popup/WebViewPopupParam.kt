/*
 * Holds the options for showing a web page in a popup window: the URL, the dimmed backdrop and
 * background, the size, position and entry animation for each screen orientation, the title bar,
 * the close button and the corner rounding. The outer class and every nested type implement
 * Serializable, so the whole object graph can be serialized together. Gravities and corner mode
 * are stored as plain Int codes taken from enums, not as enum values. getAnimationResId turns the
 * stored animation code into a style resource.
 */
package com.duowan.companion.webview.popup

import com.yy.mobile.framework.R
import com.yy.mobile.framework.ui.widget.CornerRectFrameLayout
import java.io.Serializable

class WebViewPopupParam : Serializable{
    /**
     * 是否全屏展示
     */
    var isFullScreen = false

    /**
     * 占位背景透明度
     */
    var dimAlpha : Float? = 0.3f

    /**
     * 网页Url
     */
    var url : String? = null

    /**
     * 背景色，默认白色
     */
    var backGroundColor : String? = "#ffffff"

    /**
     * 背景透明度
     */
    var backGroundAlpha : Float? = 1.0f

    /**
     * 是否可以点击空白处关闭
     */
    var cancelable : Boolean? = true
    /**
     * 窗口来源
     */
    var from : String? = ""

    /**
     * 动态标识id
     */
    var popLayerId : String = ""

    /**
     * 横屏参数
     */
    var landscape : WebViewPopupPosParam? = null

    /**
     * 退出是否需要折叠动画
     */
    var needExitCollapse : Boolean = false

    /**
     * 是否使用特殊退出动画，与needExitCollapse一致
     */
    val isSpecialExitAnim : Boolean
        get() = needExitCollapse

    /**
     * 退出动画折叠后的X坐标
     */
    var exitCollapseX : Int = 0

    /**
     * 退出动画折叠后的Y坐标
     */
    var exitCollapseY : Int = 0

    /**
     * 竖屏参数
     */
    var portrait : WebViewPopupPosParam? = null

    /**
     * titleBar参数
     */
    var titleBarParam : WebViewPopupTitleBarParam? = null

    /**
     * closeBtn参数，关闭按钮
     */
    var closeBtnParam : WebViewPopupCloseParam? = null

    /**
     * 圆角类型
     */
    var corner : WebViewCornerParam? = null

    /**
     * 是否人为触发
     */
    var isHumanTrigger : Int = 1

    /**
     * 是否拦截系统返回按钮
     */
    var isInterceptBackKey = false

    /**
     * Used for both the landscape and portrait fields. By default width and height are 0, both
     * gravities are CENTER and there is no animation.
     */
    class WebViewPopupPosParam : Serializable{
        /**
         * 尺寸类型，DesignedPX|DP|PX
         */
        var sizeType : SizeType = SizeType.DesignedPX

        /**
         * 宽度
         */
        var width : Int = 0

        /**
         * 高度
         */
        var height : Int = 0

        /**
         * Unlike the gravity and animation fields, the size type is stored as the enum itself
         * rather than as an Int code.
         */
        enum class SizeType : Serializable{
            DesignedPX, DP, PX
        }

        /**
         * 水平方向的位置，左边，中间，右边
         */
        var horizontalGravity : Int = HorizontalGravity.CENTER.value
        /**
         * horizontalGravity stores this `value`, not the ordinal. Here the two coincide (0, 1, 2),
         * but only because the values were declared in that order.
         */
        enum class HorizontalGravity(val value : Int) : Serializable{
            LEFT(0), CENTER(1), RIGHT(2)
        }

        /**
         * 竖直方向的位置，顶部，中间，底部
         */
        var verticalGravity : Int = VerticalGravity.CENTER.value
        enum class VerticalGravity(val value: Int) : Serializable{
            TOP(0), CENTER(1), BOTTOM(2)
        }

        /**
         * 页面进入动画
         */
        var animationType : Int = AnimationType.NONE.value

        /**
         * Only two codes map to a style: SLIDE_FROMBOTTOM (1) gives WebPopupSlideFromBottom and
         * SLIDE_FROMRINGTH (3) gives WebPopupSlideFromRight. Every other code returns null,
         * including NONE (-1), SLIDE_FROMTOP (0), SLIDE_FROMLEFT (2) and ACTIVITY_ENTRANCE
         * (10001).
         */
        fun getAnimationResId(): Int? {
            if (animationType == AnimationType.SLIDE_FROMBOTTOM.value) {
                return R.style.WebPopupSlideFromBottom
            } else if (animationType == AnimationType.SLIDE_FROMRINGTH.value) {
                return R.style.WebPopupSlideFromRight
            }
            return null
        }
    }

    /**
     * The codes are not contiguous, since ACTIVITY_ENTRANCE jumps to 10001. Callers therefore
     * compare against `value` rather than relying on ordinal positions.
     */
    enum class AnimationType(val value: Int) : Serializable {
        /**
         * 不需要动画
         */
        NONE(-1),

        /**
         * 从顶部滑入、滑出
         */
        SLIDE_FROMTOP(0),

        /**
         * 从底部划入、划出
         */
        SLIDE_FROMBOTTOM(1),

        /**
         * 从左侧划入、划出
         */
        SLIDE_FROMLEFT(2),

        /**
         * 从右侧滑入、滑出
         */
        SLIDE_FROMRINGTH(3),

        /**
         * 使用activity默认的切换
         */
        ACTIVITY_ENTRANCE(10001)
    }

    /**
     * closeIconResId is initialised from backIconResId once, at construction, so both start at -1.
     * Changing backIconResId later does not update closeIconResId.
     */
    class WebViewPopupTitleBarParam : Serializable{
        /**
         * 是否有titleBar
         */
        var withTitleBar = false

        /**
         * 返回按钮资源
         */
        var backIconResId : Int? = -1

        /**
         * closeIcon资源
         */
        var closeIconResId : Int? = backIconResId

        /**
         * 标题
         */
        var titleText : String? = ""

        /**
         * 标题字体颜色
         */
        var titleTextColor : String? = "#FFFFFF"

        /**
         * 默认14
         */
        var titleTextSize : Float? = 14f

        /**
         * titlebar类型
         */
        var titleBarType = TitleBarType.LINEAR_CONTENT

        enum class TitleBarType : Serializable{

            /**
             * titleBar是在webview的上层，Float展示
             */
            FLOAT_CONTENT,

            /**
             * titleBar和webview区域线性排列
             */
            LINEAR_CONTENT
        }
    }

    /**
     * The margins are Doubles while the other size fields are Ints; their unit is not set here.
     */
    class WebViewPopupCloseParam : Serializable{

        /**
         * 是否显示关闭按钮
         */
        var isShow = false

        /**
         * 左边距
         */
        var leftMargin : Double = 0.0

        /**
         * 上边距
         */
        var topMargin : Double = 0.0

        /**
         * 关闭按钮样式
         */
        var closeIconResId : Int? = -1
    }

    /**
     * mode stores an ordinal of CornerRectFrameLayout.MODE, defaulting to NONE. Reordering that
     * enum would change what a stored number means.
     */
    class WebViewCornerParam : Serializable{
        /**
         * 设置圆角大小
         */
        var radius : Int = 0

        /**
         * 设置哪些角是圆角模式
         */
        var mode : Int = CornerRectFrameLayout.MODE.NONE.ordinal
    }
}
