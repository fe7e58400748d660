/*
 * Shows the sticker-tab drag tip bubble at most once: showDragTip returns early when the channel
 * config hides all bubble tips, the beauty mode is BDGASSIST, this instance already showed it, or
 * the stored preference flag is set. After showing, it records both the in-memory flag and the
 * preference, so later instances also skip it.
 */
package tv.athena.live.beauty.ui.newui.effect

import android.content.Context
import android.view.View
import com.yy.dorlania.R
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.newui.effect.widget.ImageBubblePopupWindow
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * Handler for first-use drag tips on the sticker tab.
 */
public class StickerTipUtil(
    private val commonService: ICommonService?
) {
    private var tipShown = false
    /**
     * Read once at construction, so later config changes are ignored; a null service gives false.
     */
    private val isBdgAssistMode = commonService?.getLiveBeautyConfig()?.beautyMode == BeautyMode.BDGASSIST

    private fun isAllBubbleTipHidden(): Boolean {
        val channelConfig = commonService?.getCommonDataService()?.channelConfig
        // A null service or config gives false, so tips stay allowed unless the value is exactly
        // 1.
        return channelConfig?.hiddenAllBubbleTip == 1
    }

    /**
     * Shows the one-time drag tip bubble.
     */
    public fun showDragTip(context: Context, target: View) {
        if (isAllBubbleTipHidden() || isBdgAssistMode || tipShown ||
            getDefaultSharedPreferences().getBoolean("show_sticker_drag_tip", false)
        ) {
            return
        }
        ImageBubblePopupWindow(context).apply {
            setTipText(context.getString(R.string.sticker_drag_tip))
            showByArrowDirection(
                target, -30,
                true, 5L * 1000
            )
        }
        // commit() writes synchronously, so the flag is stored before this method returns.
        getDefaultSharedPreferences().edit().putBoolean("show_sticker_drag_tip", true).commit()
        tipShown = true
    }

    companion object {
        private const val TAG = "StickerTipUtil"
    }
}
