/*
 * Shows a one-time text bubble for the emoji merge feature next to a target view. Repeat showings
 * are blocked by an in-memory flag for this process and by a stored preference across launches.
 */
package tv.athena.live.beauty.ui.newui.utils

import android.content.Context
import android.view.View
import tv.athena.live.beauty.component.common.utils.isLandScape
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.TextBubblePopupWindow
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.getSafeContextWrapper

object EffectComponentTip {
    private const val TAG = "EffectComponentTipUtil"
    /**
     * Blocks a second showing within this process, even before the preference write below has been
     * read back.
     */
    private var tipShown = false

    fun showEmojiMergeTip(context : Context, target : View, beautyMode: BeautyMode, hiddenAllBubbleTip : Boolean) {
        // Returns early when bubbles are hidden, in BDGASSIST mode, or when the tip has already
        // been shown in memory or on disk.
        if (hiddenAllBubbleTip || beautyMode == BeautyMode.BDGASSIST ||tipShown || getDefaultSharedPreferences().getBoolean("show_emoji_merge_tip2", false)) return

        TextBubblePopupWindow(context).apply {
            setTipText(getSafeContextWrapper().getResString(R.string.emoji_merge_tip))
            // In landscape the bubble's arrow points up; otherwise it points down.
            if (context.isLandScape()) {
                show(target, 0, ArrowDirection.TOP)
            } else {
                show(target, 0, ArrowDirection.BOTTOM)
            }
        }

        // commit() writes synchronously, so the flag is on disk before the method returns.
        getDefaultSharedPreferences().edit()
            .putBoolean("show_emoji_merge_tip2", true)
            .commit()

        tipShown = true
    }
}
