/*
 * Shows three one-time bubble tips above bottom-bar items: body effect, emoji merge and green
 * matting. Each method returns early when the channel config hides all bubbles, when its in-memory
 * flag is set, or when its preference key is already true. After showing a tip it sets both the
 * flag and the key, so each tip appears at most once unless preferences are cleared. Dismissing
 * the green matting bubble writes greenMattingDismissKey, and in portrait the other two tips wait
 * for that key, so there the green matting tip must be shown and closed first.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.bottom.R
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.TextBubblePopupWindow
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.component.common.commonDataService

class BottomBeautyTipUtil(val componentContext: BeautyComponentContext?) {

    /**
     * In-memory guards that stop a tip from showing again within this instance, even before its
     * preference write has landed.
     */
    private var bodyTipShown = false
    private var emojiMergeTipShown = false
    private var greenMattingTipShown = false
    /**
     * Evaluated once at construction; a null context or config yields false.
     */
    private val isBdgAssist = componentContext?.liveBeautyConfig?.beautyMode == BeautyMode.BDGASSIST

    /// 频道配置是否要求隐藏全部气泡提示
    private fun isAllBubbleTipHidden(): Boolean {
        // Any null along this chain makes the comparison false, so tips stay allowed.
        return componentContext?.commonService?.commonDataService?.channelConfig?.hiddenAllBubbleTip == 1
    }

    suspend fun showBodyEffectTip(
        context: Context,
        items: List<EffectBottomItem>,
        linearLayoutManager: RecyclerView.LayoutManager?
    ) {
        if (isAllBubbleTipHidden()) {
            return
        }
        if (bodyTipShown) return

        // Continues only in landscape or after the green matting tip was dismissed; for example,
        // in portrait with the key still false the method returns here.
        if (!(getCommonSingleService().isLandScape() || getDefaultSharedPreferences()
                .getBoolean(greenMattingDismissKey, false))
        ) return
        val tipShown = getDefaultSharedPreferences().getBoolean(
            "show_body_effect_tip",
            false
        )
        if (tipShown) return

        // Suspends for 200 ms, so the caller must run this in a coroutine; the position lookup
        // below happens after the pause.
        delay(200)
        val tipKey = "show_body_effect_tip"
        val index = items.indexOfFirst { it.sbField == "beauty" }
        // With no "beauty" item the method returns without setting the flag or key, so a later
        // call can still show the tip.
        if (index == -1) return
        // Anchors on the row's icon view, found through the layout manager; this is null when the
        // manager is null or the row is not laid out.
        val target = linearLayoutManager?.findViewByPosition(index)?.findViewById<View>(R.id.w1)
        val bubble = TextBubblePopupWindow(context)
        bubble.setTipText(getSafeContextWrapper().getString(R.string.I))
        if (getCommonSingleService().isLandScape()) {
            bubble.showByArrowDirection(
                target,
                4.dpToPx(),
                ArrowDirection.RIGHT
            )
        } else {
            bubble.showByArrowDirection(
                target,
                4.dpToPx(),
                ArrowDirection.BOTTOM
            )
        }

        // Written with apply, which is asynchronous, while the other two tips use commit; the
        // in-memory flag below covers the gap.
        getDefaultSharedPreferences().edit().putBoolean(tipKey, true).apply()
        bodyTipShown = true
    }

    fun showEmojiMergeTip(context: Context, target: View) {
        if (isAllBubbleTipHidden()) {
            return
        }
        if (emojiMergeTipShown) return
        if (isBdgAssist) return
        val isLandscape = getCommonSingleService().isLandScape()
        // Same portrait gate as the body tip.
        if (!isLandscape && !getDefaultSharedPreferences().getBoolean(greenMattingDismissKey, false)) {
            /// 竖屏下需等绿幕提示关闭后再展示
            return
        }
        val tipKey = "show_emoji_merge_tip1"
        val tipShown = getDefaultSharedPreferences().getBoolean(tipKey, false)
        if (tipShown) return
        val bubble: TextBubblePopupWindow = TextBubblePopupWindow(context)
        bubble.setTipText(getSafeContextWrapper().getString(R.string.J))
        if (getCommonSingleService().isLandScape()) {
            bubble.showByArrowDirection(
                target,
                0,
                ArrowDirection.BOTTOM,
            )
        } else {
            // This 30 is passed as is, unlike the dpToPx offsets used elsewhere.
            bubble.showByArrowDirection(
                target,
                30,
                ArrowDirection.BOTTOM,
            )
        }
        getDefaultSharedPreferences().edit().putBoolean(tipKey, true).commit()
        emojiMergeTipShown = true
    }


    fun showGreenMattingTip(context: Context, target: View) {
        if (isAllBubbleTipHidden()) {
            return
        }
        if (isBdgAssist) return
        // This tip is portrait-only, so landscape calls just log and return.
        if (getCommonSingleService().isLandScape()) {
            LogWrapper.info("BottomBeautyTipUtil", "showGreenMattingTip isLandScape ignore")
            return
        }
        if (greenMattingTipShown) return
        val tipKey = "show_green_matting_tip"
        val tipShown = getDefaultSharedPreferences().getBoolean(tipKey, false)
        if (tipShown) return

        // The dismiss callback persists greenMattingDismissKey, which unlocks the body and emoji
        // tips in portrait.
        val bubble = TextBubblePopupWindow(context, dismissCallback = {
            getDefaultSharedPreferences().edit().putBoolean(greenMattingDismissKey, true).apply()
        })
        bubble.setTipText(getSafeContextWrapper().getString(R.string.b0))
        if (getCommonSingleService().isLandScape()) {
            bubble.showByArrowDirection(
                target,
                4.dpToPx(),
                ArrowDirection.RIGHT
            )
        } else {
            bubble.showByArrowDirection(
                target,
                4.dpToPx(),
                ArrowDirection.BOTTOM
            )
        }
        getDefaultSharedPreferences().edit().putBoolean(tipKey, true).commit()
        greenMattingTipShown = true
    }

    /**
     * Read by showBodyEffectTip and showEmojiMergeTip, and written only by the green matting
     * bubble's dismiss callback.
     */
    private val greenMattingDismissKey = "hasDismissGreenMattingTip"
}
