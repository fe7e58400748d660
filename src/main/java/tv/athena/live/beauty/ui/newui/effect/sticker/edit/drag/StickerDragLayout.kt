/*
 * A FrameLayout whose children the user drags by touch, each kept inside a fixed drag area.
 * Touches go to MultiStickerDragHelper with a callback that reports capture, moves and release
 * through the three function properties. While dragging, that callback keeps each child inside the
 * layout less its padding and disabled margins. onLayout then places each sticker-tagged child on
 * its stored centre, pushed inside the orientation's drag area measured against the real screen
 * size, and writes the centre back. It reports the move only when a correction was needed. A press
 * that hits no child is refused, so those touches are not handled here.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.duowan.appupdatelib.utils.CommonUtils2

import kotlin.math.max
import kotlin.math.min

import app.log.LogHelper

import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.newui.utils.paddingEndCompat
import tv.athena.live.beauty.ui.newui.utils.paddingStartCompat
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Item拖拽布局
 */
class StickerDragLayout : FrameLayout {
    private val logTag = "StickerDragLayout"
    /**
     * viewDragHelper帮助拖拽，解析touchEvent
     */
    private val dragHelper = run {
        val boundingLoader = object : AndroidViewDragHelper.Callback() {
            override fun tryCaptureView(
                child: View,
                pointerId: Int
            ): Boolean {
                // Every child can be captured; the capture hook runs first, so the listener sees
                // the view's place before it moves.
                onCaptureView?.invoke(child)
                return true
            }

            override fun clampViewPositionVertical(
                child: View,
                top: Int,
                dy: Int
            ): Int {
                // Example: a 1000-px-tall layout, a 100-px child, 20 padding at each side,
                // disableTop 50 and disableBottom 0 let top range over 70 to 880.
                val topBound = paddingTop + disableTop
                val bottomBound =
                    height - child.height - paddingBottom - disableBottom
                // When the bounds cross because the child is taller than the space, min wins and
                // the child sits at the bottom bound.
                return min(
                    max(top, topBound),
                    bottomBound
                )
            }

            override fun clampViewPositionHorizontal(
                child: View,
                left: Int,
                dx: Int
            ): Int {
                // Start and end padding serve as left and right, so the bounds follow the layout
                // direction.
                val leftBound = paddingStartCompat + disableLeft
                val rightBound = width - child.width - paddingEndCompat - disableRight
                return min(
                    max(left, leftBound),
                    rightBound
                )
            }

            override fun getViewVerticalDragRange(child: View): Int {

                // The free space on each axis is the layout's measured size less the child's.
                return measuredHeight - child.measuredHeight
            }

            override fun getViewHorizontalDragRange(child: View): Int {
                return measuredWidth - child.measuredWidth
            }

            override fun onViewReleased(
                releasedChild: View,
                xvel: Float,
                yvel: Float
            ) {
                super.onViewReleased(releasedChild, xvel, yvel)
                // The release reaches the fragment's listener through notifyViewReleased, which
                // also redraws.
                notifyViewReleased(releasedChild)
            }

            override fun onViewPositionChanged(
                changedView: View,
                left: Int,
                top: Int,
                dx: Int,
                dy: Int
            ) {
                val listener = onViewPosChange
                if (listener != null) {
                    // false marks a drag move, against true for onLayout's corrections.
                    listener.invoke(changedView, left, top, false)
                }
            }
        }

        MultiStickerDragHelper(context, this, boundingLoader)
    }

    /**
     * view释放的回调
     */
    var onReleaseView: ((child: View) -> Unit)? = null

    /**
     * view被抓取
     */
    var onCaptureView: ((child: View) -> Unit)? = null

    /**
     * View 位置变化
     */
    var onViewPosChange: ((child: View, left: Int, top: Int, layout: Boolean) -> Unit)? = null

    /**
     * view被释放时通知回调并重绘
     */
    fun notifyViewReleased(releasedChild: View) {
        onReleaseView?.invoke(releasedChild)

        invalidate()
    }

    override fun computeScroll() {
        super.computeScroll()
        // While continueSettling returns true, invalidate asks for another frame, and so another
        // computeScroll, until settling ends.
        if (dragHelper.continueSettling(true)) {
            invalidate()
        }
    }

    /**
     * 处理非容器的tochEvent事件问题
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false

        //按下时若没有命中任何子View，则不处理该事件
        if (event.action == android.view.MotionEvent.ACTION_DOWN) {
            // The check runs only at ACTION_DOWN; returning false there means the rest of that
            // gesture does not come to this layout.
            val vewFound = dragHelper.findTopChildUnder(event.x.toInt(), event.y.toInt())
            if (vewFound == null) {
                return false
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * viewCache, 缓存已查找过的view，避免每次都findViewById
     */
    @JvmField
    var viewCache: MutableMap<Int, View>

    init {
        viewCache = CommonUtils2.createLinkedMap(context, "context")
    }

    fun findCachedView(id: Int): View? {
        // A found view is cached by its id; a miss is not cached, so it is looked up again next
        // time, and a cached view stays until clearViewCache.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 设置禁区域
     */
    fun setDisableRect(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // The disabled margins narrow only the drag clamps; onLayout does not use them.
        disableLeft = left
        disableTop = top
        disableRight = right
        disableBottom = bottom
    }

    /**
     * 禁区域left
     */
    var disableLeft = 0

    /**
     * 禁区域top
     */
    var disableTop = 0

    /**
     * 禁区域right
     */
    var disableRight = 0

    /**
     * 禁区域bottom
     */
    var disableBottom = 0

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Once the helper intercepts, the rest of the gesture goes to onTouchEvent instead of the
        // child.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Returning true keeps the gesture's later events coming to this layout.
        return true
    }


    /**
     * draglayout贴纸的layout位置
     *
     * 重写自行处理的位置
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // super places every child by FrameLayout rules; each child with a StickerEffect tag is
        // then laid out again below, which replaces that place.
        super.onLayout(changed, l, t, r, b)

        // The drag area is scaled by the width and height from getRealScreenSize, not by this
        // layout's own size.
        val (realWidth, realHeight) = getRealScreenSize()
        val areaInfo = if (commonSingleService().isLandscape()) {
            landscapeDragArea
        } else {
            portraitDragArea
        }

        for (index in 0 until childCount) {
            val itemView = getChildAt(index)
            // Children without a sticker tag or location keep the place super gave them.
            val stickerItem = itemView.tag as? StickerEffect ?: continue
            val targetLocation = stickerItem.location ?: continue

            // With no stored centre, the view's current centre is used.
            var realCenterX = targetLocation.centerX ?: ((itemView.left + (itemView.width / 2)))
            var realCenterY = targetLocation.centerY ?: ((itemView.top + (itemView.height / 2)))

            // Example: portrait, on a 1080-px-wide screen dragLeft is about 1080*22/375 = 63.36
            // and dragRight about 63.36 + 1080*330/375 = 1013.76.
            val dragLeft = areaInfo.xPos * realWidth
            val dragTop = areaInfo.yPos * realHeight
            val dragRight = dragLeft + areaInfo.widthRatio * realWidth
            val dragBottom = dragTop + areaInfo.heightRatio * realHeight

            LogWrapper.info(
                logTag,
                "onLayout: ${itemView.tag}\ndragLeft=$dragLeft, dragTop=$dragTop"
            )

            var needFixXY = false
            // 越过左边界
            if (realCenterX - itemView.width / 2 < dragLeft) {
                // Example: with dragLeft 63.36, a 200-px view whose left edge is past it gets
                // centre (63.36+100).toInt() = 163.
                realCenterX = (dragLeft + itemView.width / 2).toInt()
                needFixXY = true
                LogHelper.logIntValue(realCenterX,"\u8d34\u7eb8\u533a\u57df\u8fdb\u5165\u5de6\u8fb9\u754c\uff0c\u8fdb\u884c\u4fee\u6b63~  realCenterX=", logTag)
            }

            // 越过右边界
            if (realCenterX + itemView.width / 2 > dragRight) {
                realCenterX = (dragRight - itemView.width / 2).toInt()
                needFixXY = true
                LogHelper.logIntValue(realCenterX,"\u8d34\u7eb8\u533a\u57df\u8fdb\u5165\u53f3\u8fb9\u754c\uff0c\u8fdb\u884c\u4fee\u6b63~  realCenterX=", logTag)
            }

            // 越过上边界
            if (realCenterY - itemView.height / 2 < dragTop) {
                realCenterY = (dragTop + itemView.height / 2).toInt()
                needFixXY = true
                LogHelper.logIntValue(realCenterY,"\u8d34\u7eb8\u533a\u57df\u8fdb\u5165\u4e0a\u8fb9\u754c\uff0c\u8fdb\u884c\u4fee\u6b63~  realCenterY=", logTag)
            }

            // 越过下边界
            if (realCenterY + itemView.height / 2 > dragBottom) {
                realCenterY = (dragBottom - itemView.height / 2).toInt()
                needFixXY = true
                LogHelper.logIntValue(realCenterY,"\u8d34\u7eb8\u533a\u57df\u8fdb\u5165\u4e0b\u8fb9\u754c\uff0c\u8fdb\u884c\u4fee\u6b63~  realCenterY=", logTag)
            }

            //修复最终位置
            targetLocation.centerX = realCenterX
            // Writing the centre back means the next layout keeps this place, and a centre set by
            // addFakeView is used here.
            targetLocation.centerY = realCenterY

            LogWrapper.info(logTag, "onLayout: itemView.left=${realCenterX - itemView.width / 2}, top=${realCenterY - itemView.height / 2}")

            // Halving is integer, so an odd width loses a pixel: width 201 centred at 163 spans 63
            // to 263.
            itemView.layout(
                realCenterX - itemView.width / 2,
                realCenterY - itemView.height / 2,
                realCenterX + itemView.width / 2,
                realCenterY + itemView.height / 2 )

            LogWrapper.info(
                logTag,
                "final onLayout: ${itemView.tag} dragLeft=$dragLeft, dragTop=$dragTop"
            )

            // Only a corrected view is reported, with true, so the fragment moves the sticker's
            // engine position to the clamped place.
            if (needFixXY) {
                onViewPosChange?.invoke(
                    itemView,
                    realCenterX - itemView.width / 2,
                    realCenterY - itemView.height / 2,
                    true
                )
            }
        }
    }
}
