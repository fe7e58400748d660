/*
 * Shows one-time guidance bubbles and an intelligent-shape confirm dialog on the beauty panel.
 * Every public method first checks a channel switch that hides all bubbles, and most then check a
 * SharedPreferences flag chosen by the config context and beauty mode. Two in-memory flags block a
 * second showing on the same instance without reading preferences again. The suspend methods
 * scroll the list and wait with delay before looking up the item view that anchors the bubble.
 * showIntelligentShapeTip and showIntelligentShapeHint share one preference key and one flag, so
 * whichever shows first suppresses the other.
 */
package tv.athena.live.beauty.ui.newui.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.bridge.commonDialogService
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustListAdapter
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IFaceItem
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.effect.widget.TextBubblePopupWindow
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSharedPreferences
import tv.athena.live.beauty.component.common.resourceAdapter

/**
 * Holds per-instance state: the two shown flags last only as long as this object, while preference
 * flags persist. A null statisticsReport makes every report call a no-op.
 */
class BeautyComponentTip(
    private val componentContext: BeautyComponentContext,
    private val statisticsReport: BeautyStatisticsReport?
) {

    companion object {
        private const val TAG = "BeautyComponentTip"
    }

    /**
     * Set to true only after the body-slim bubble is actually anchored and shown, so failed
     * attempts can be retried.
     */
    private var hasShownBodySlimTip = false

    /**
     * Written by both showIntelligentShapeTip and showIntelligentShapeHint, so either one showing
     * blocks both for this instance.
     */
    private var hasShownIntelligentTip = false

    /**
     * Evaluated once at construction. It only affects showBeautyExpendMoreTip and showBeautyTip,
     * which do nothing in this mode.
     */
    private val isBdgAssistMode = componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST

    private val resourceAdapter = componentContext.commonService.resourceAdapter

    /**
     * Returns true only when a channel config exists and hiddenAllBubbleTip equals exactly 1. A
     * null config or any other value lets tips through.
     */
    private fun isAllBubbleTipHidden(): Boolean {
        val channelConfig = componentContext.commonService.getCommonDataService().channelConfig
        return channelConfig != null && channelConfig.hiddenAllBubbleTip == 1
    }

    /**
     * A fixed key shared by the two intelligent-shape methods, which is how showing one marks the
     * other as done.
     */
    private fun getIntelligentShapeTipKey() =
        "sp_key_show_intelligent_shape_tip_pre_key"

    /**
     * Looks up the preference store again on each call from the config context and the current
     * beauty mode.
     */
    private fun getPreferences() = getSharedPreferences(componentContext.liveBeautyConfig.context, componentContext.liveBeautyConfig.beautyMode)

    /**
     * 美颜修饰展开tip
     */
    fun showBeautyExpendMoreTip(
        context: Context, beautyEffectLv: RecyclerView, force: Boolean = false
    ) {
        if (isAllBubbleTipHidden()) {
            return
        }
        if (isBdgAssistMode) {
            return
        }
        // Both flags default to false when never written.
        val showOneClickBeautyTips = getPreferences().getBoolean("show_oneClick_beautyTips", false)
        val showBeautyTips = getPreferences().getBoolean("show_beauty_tips_811", false)
        LogWrapper.info(
            TAG,
            "showOnClickBeautyTip: showOnClickBeautyTip=$showOneClickBeautyTips, showBeautyTips=$showBeautyTips"
        )
        // Without force, the bubble shows only when the one-click flag is still false and the 811
        // flag is already true. For example, false/true shows it, while true/true or false/false
        // returns early. Passing force = true skips both checks.
        if (!force && (showOneClickBeautyTips || !showBeautyTips)) {
            // 非强制时，仅在 show_oneClick_beautyTips 为 false 且 show_beauty_tips_811 为 true 时弹出
            return
        }
        val tipText = context.getString(R.string.o1)

        val popTip = TextBubblePopupWindow(context)
        popTip.setTipText(tipText)
        // Anchors to adapter position 0. If that item is not laid out, the holder and target are
        // null, which the next log records.
        val viewHolder = beautyEffectLv.findViewHolderForAdapterPosition(0)
        val target = viewHolder?.itemView
        LogWrapper.info(TAG, "[showBeautyExpendMoreTip] view==null?${target == null}")
        popTip.adjustRootOffset = true
        // Unlike showBeautyTip, no fourth argument is passed here.
        popTip.showByArrowDirection2(
            target,
            3,
            ArrowDirection.BOTTOM
        )
        // Reported to the bubble tips manager whether or not an anchor view was found. This method
        // writes no preference of its own.
        componentContext.commonService.getEffectBubbleTipsManager().recordExpendMoreBubbleTipsFinish()
        return
    }

    /**
     * 美颜提示气泡
     */
    fun showBeautyTip(
        context: Context,
        target: View,
        force: Boolean = false,
        dismissCallback: ((PopupWindow) -> Unit)? = null
    ): Boolean {

        if (isAllBubbleTipHidden()) {
            return false
        }

        if (isBdgAssistMode) {
             return false
        }
        // Shows when forced or when show_beauty_tips_811 is still false. The method never writes
        // that key, so it keeps showing on later calls until other code sets it. Returning true
        // only means the popup was requested.
        if (force || !getPreferences().getBoolean("show_beauty_tips_811", false)) {
            val popTip = TextBubblePopupWindow(context, dismissCallback = dismissCallback)
            popTip.setTipText(context.getString(R.string.p1))

            // 竖向列表时箭头朝上，否则朝下
            popTip.adjustRootOffset = true
            // Both branches pass the same offset and duration and differ only in arrow direction.
            if (commonSingleService().isVerticalList()) {
                popTip.showByArrowDirection2(
                    target,
                    3,
                    ArrowDirection.TOP,
                    5000L
                )
            } else {
                popTip.showByArrowDirection2(
                    target,
                    3,
                    ArrowDirection.BOTTOM,
                    5000L
                )
            }
            return true
        }
        return false
    }

    /**
     * 显示单个体型微调tips
     */
    suspend fun showBodySlimParamTip(
        faceAdjustAdapter: FaceAdjustListAdapter,
        linearLayoutManager: LinearLayoutManager?,
        beautyListView: ObservableScrollRecyclerView
    ): Boolean {
        // The checks run from cheapest to costliest: global hide switch, in-memory flag, stored
        // flag, then the channel ignore switch.
        if (isAllBubbleTipHidden()) {
            return false
        }
        if (hasShownBodySlimTip) {
            return false
        }

        val key = "sp_key_show_body_effect_slim_param_bubble_tip"
        val sp = getPreferences()
        val shown = sp.getBoolean(key, false)
        if (shown) {
            return false
        }

        //渠道配置忽略体型提示时不显示
        val channelConfig = componentContext.commonService.getCommonDataService().channelConfig
        if (channelConfig != null && channelConfig.ignoreBodySlimTip == 1) {
            return false
        }

        // The iterator starts past the end and walks backward, so the first match is the last body
        // item. After previous() returns the element at index i, nextIndex() equals i. For
        // example, with 10 items and the last body item at index 7, targetPosition is 7.
        val listIterator = faceAdjustAdapter.items.listIterator(faceAdjustAdapter.items.size)
        var targetPosition: Int = -1
        while (listIterator.hasPrevious()) {
            val previous = listIterator.previous()
            if (previous.effect.groupBid == "body811" || previous.effect.groupBid == "body811300") {
                targetPosition = listIterator.nextIndex()
                break
            }
        }
        if (targetPosition == -1) {
            LogWrapper.info("BeautyComponentTip", "[showBodySlimParamTip] not found target")
            return false
        }
        // 先滚动到最后一个 body 条目，再挂载 SlimBodyIntensity 气泡
        linearLayoutManager?.scrollToPositionWithOffset(targetPosition, 0)
        // Suspends 200 ms between the jump and the smooth scroll. If the coroutine is cancelled
        // during either delay, the method ends before any bubble is shown or flag is saved.
        delay(200)

        //滚动到相应位置
        beautyListView.smoothScrollToPosition(targetPosition)
        delay(200)

        //记录最后完全可见位置与当前滚动偏移
        val lvp =
            linearLayoutManager?.findLastCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
        // Stores the current scroll offset along the list's axis: vertical offset for a vertical
        // list, horizontal otherwise.
        beautyListView.updateLastOffset(
            if (commonSingleService().isVerticalList()) {
                beautyListView.computeVerticalScrollOffset()
            } else {
                beautyListView.computeHorizontalScrollOffset()
            }
        )
        //从头匹配第一个滑动调节
        val slimPos = faceAdjustAdapter.items.indexOfFirst {
            it.effect.topicName == "SlimBodyIntensity"
        }
        LogWrapper.info(
            "BeautyComponentTip",
            "[showBodySlimParamTip] slimPos:$slimPos, last body:$targetPosition, lvp=$lvp"
        )

        //挂载气泡
        val findViewByPosition = linearLayoutManager?.findViewByPosition(slimPos)
        if (findViewByPosition != null) {
            // The ImageSpan replaces character 0 up to 1 of this string with the drawable, so the
            // string needs at least one character.
            val drawImg = componentContext.liveBeautyConfig.context.getString(R.string.s1)
            val spanStr = SpannableString(drawImg)
            spanStr.setSpan(
                ImageSpan(beautyListView.context, R.drawable.d1), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val bubbleTip = beautyListView.context.let { TextBubblePopupWindow(it) }
            bubbleTip.setTipText(spanStr)
            // The arrow points right for a vertical list and down for a horizontal one, with a 4
            // dp offset either way.
            if (commonSingleService().isVerticalList()) {
                bubbleTip.showByArrowDirection2(
                    locationView = findViewByPosition,
                    offsetValue = dpToPx(4),
                    direction = ArrowDirection.RIGHT
                )
            } else {
                bubbleTip.showByArrowDirection2(
                    locationView = findViewByPosition,
                    offsetValue = dpToPx(4),
                    direction = ArrowDirection.BOTTOM
                )
            }
            //调整气泡padding
            bubbleTip.bubbleLayout?.tip?.let {
                it.setPaddingRelative(
                    dpToPx(10),
                    dpToPx(3),
                    dpToPx(10),
                    dpToPx(6)
                )
            }
            // apply() writes asynchronously. Setting the in-memory flag as well keeps this
            // instance from showing the tip again before the write lands.
            getPreferences().edit().putBoolean(key, true).apply()
            hasShownBodySlimTip = true
            return true
        } else {
            LogWrapper.info("BeautyComponentTip", "[showBodySlimParamTip] not found target")
            return false
        }
    }

    /**
     * Returns true at once, without a dialog, when the alert was confirmed before. Otherwise it
     * reports the show and suspends until the dialog returns its result.
     */
    suspend fun showIntelligentShapeAlertTips(context: Context, fragmentManager: FragmentManager) : Boolean{
        if (isAllBubbleTipHidden()) {
            return false
        }
        val preferences = getPreferences()
        val key = "show_intelligent_shape_alert_tip"
        val showAlert = preferences.getBoolean(key, false)
        if (showAlert) {
            return true
        }
        statisticsReport?.reportIntelligentShapeAlertShow()
        val showConfirmDialog = commonDialogService().showConfirmDialog(
            fragmentManager = fragmentManager,
            builder = ConfirmDialogBuilder(componentContext.liveBeautyConfig.context.getString(R.string.q1)).apply {
                // The confirm button uses the theme color, and the cancel button uses a fixed
                // color resource.
                confirmColor = resourceAdapter.getThemeColor()
                confirmText = componentContext.liveBeautyConfig.context.getString(R.string.M1)
                cancelText = componentContext.liveBeautyConfig.context.getString(R.string.P1)
                cancelColor = ContextCompat.getColor(context, R.color.Q)
            }
        )
        // Only a confirm is stored, synchronously with commit(), and reported as "2". A cancel is
        // reported as "1" and not stored, so the dialog appears again on the next call.
        if (showConfirmDialog) {
            getPreferences().edit().putBoolean(key, true).commit()
            statisticsReport?.reportIntelligentShapeAlertResult("2")
        } else {
            statisticsReport?.reportIntelligentShapeAlertResult("1")
        }
        return showConfirmDialog
    }

    /**
     * 智能塑型tips展示
     */
    suspend fun showIntelligentShapeTip(
        faceAdjustAdapter: FaceAdjustListAdapter?,
        linearLayoutManager: RecyclerView.LayoutManager?,
        beautyListView: RecyclerView
    ) {
        // Uses the same gate order as the body-slim tip but logs each early return.
        if (isAllBubbleTipHidden()) {
            return
        }
        if (hasShownIntelligentTip) {
            LogWrapper.info(
                "IntelligentShape",
                "[BeautyTipUtil] [showIntelligentShapeTip] hasShowIntelligentTip = $hasShownIntelligentTip"
            )
            return
        }
        val key = getIntelligentShapeTipKey()
        val shown = getPreferences().getBoolean(key, false)
        if (shown) {
            LogWrapper.info(
                "IntelligentShape",
                "[BeautyTipUtil] [showIntelligentShapeTip] but key = show_intelligent_shape_tipand value = true"
            )
            return
        }

        //查找智能塑型条目位置
        var firstPos = -1
        // forEachIndexed keeps overwriting firstPos, so it ends as the index of the last matching
        // item. A null adapter leaves it at -1.
        faceAdjustAdapter?.items?.forEachIndexed { index, it ->
            if (it is IFaceItem.IntelligentShapeEffectItem) {
                firstPos = index
            }
        }
        if (firstPos == -1) {
            LogWrapper.info("IntelligentShape", "[BeautyTipUtil] [showIntelligentShapeTip] not found target")
            return
        }

        // findFirstPosition is only used in the log below.
        val findFirstPosition = linearLayoutManager?.findViewByPosition(0)
        //滚动到相应位置
        beautyListView.scrollToPosition(firstPos+1)
        delay(200)
        // This view is captured after the 200 ms delay and reused inside the posted runnable
        // without being looked up again.
        val targetView = linearLayoutManager?.findViewByPosition(firstPos)
        LogWrapper.info("IntelligentShape",
            "[BeautyTipUtil] [showIntelligentShapeTip] target = ${firstPos+1} , targetView = $targetView; childView = $findFirstPosition targetViewHolder = ${beautyListView.findViewHolderForAdapterPosition(firstPos)}"
        )
        // The runnable runs about 200 ms after this method has returned, so callers get no result.
        // If targetView is null, nothing is shown or saved.
        beautyListView.postDelayed({
            targetView?.let {
                val popTip = TextBubblePopupWindow(it.context)
                popTip.setTipText(componentContext.liveBeautyConfig.context.getString(R.string.r1))
                popTip.showByArrowDirection2(
                    locationView = targetView,
                    offsetValue = 0,
                    direction = ArrowDirection.BOTTOM
                )
                // The flag is written only when the bubble is actually shown, using a synchronous
                // commit.
                getPreferences().edit().putBoolean(key, true).commit()
                hasShownIntelligentTip = true
                LogWrapper.info(
                    "IntelligentShape",
                    "[BeautyTipUtil] [showIntelligentShapeTip] show"
                )
            }
        }, 200)
    }

    /**
     * A synchronous variant that does no scrolling and anchors straight to the caller's view with
     * zero offset. It is gated by the same shared key and flag as showIntelligentShapeTip.
     */
    fun showIntelligentShapeHint(context: Context, target: View) {
        if (isAllBubbleTipHidden()) {
            return
        }
        if (hasShownIntelligentTip) {
            return
        }
        val key = getIntelligentShapeTipKey()
        val preferences = getPreferences()
        val shown = preferences.getBoolean(key, false)
        if (shown) {
            return
        }
        val popTip = TextBubblePopupWindow(context)
        popTip.setTipText(context.getString(R.string.r1))
        popTip.showByArrowDirection2(
            target,
            0,
            ArrowDirection.BOTTOM
        )

        // Writing the shared key and flag here blocks showIntelligentShapeTip as well.
        preferences.edit().putBoolean(key, true).commit()
        hasShownIntelligentTip = true
    }

}
