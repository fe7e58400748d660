/*
 * Shows one-time bubble tips on matting controls. Each tip first reads a SharedPreferences flag,
 * then shows a TextBubblePopupWindow anchored to the target view, then sets the flag so the tip is
 * not shown again. The emoji-merge tip also honours an in-memory flag and a caller switch that
 * hides all bubbles, and it saves with commit. The take-color tip saves with apply.
 */
package tv.athena.live.beauty.component.matting.utils

import android.content.Context
import android.view.View

import com.yy.dorlania.R
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.TextBubblePopupWindow
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.utils.defaultSharedPreferences
import tv.athena.live.beauty.utils.safeContextWrapper

object MattingEffectTip {

    /**
     * This guard is set after the emoji-merge tip is shown and lives only in memory, next to the
     * persisted flag.
     */
    private var tipShown = false
    private val deleteTipKey = "beauty_matting_delete_tip"

    fun showEmojiMergeTip(
        context: Context,
        target: View,
        hiddenAllBubbleTip: Boolean
    ) {
        if (hiddenAllBubbleTip || tipShown || defaultSharedPreferences.getBoolean("show_emoji_merge_tip2", false)) {
            return
        }
        val tipPopupWindow = TextBubblePopupWindow(context)
        tipPopupWindow.setTipText(safeContextWrapper.getString(R.string.matting_effect_tip))
        tipPopupWindow.showByArrowDirection2(
            locationView = target,
            offsetValue = 0,
            direction = ArrowDirection.TOP,
            delayDimssTime = 2000L
        )
        // commit writes synchronously on the calling thread, unlike the apply used for the
        // take-color tip.
        defaultSharedPreferences.edit().putBoolean("show_emoji_merge_tip2", true).commit()
        tipShown = true
    }

    fun showGreenMattingTakeColorTip(
        target: View
    ) {
        if (defaultSharedPreferences.getBoolean("sp_key_show_green_matting_take_color_pop", false)) {
            return
        }
        val context = target.context
        val tipPopupWindow = TextBubblePopupWindow(context)
        tipPopupWindow.setTipText(safeContextWrapper.getString(R.string.green_matting_take_color_tip))
        // The tip is placed to the right of the target, shifted by -35 dp, and no dismiss delay is
        // passed, unlike the emoji tip's 2000 ms.
        tipPopupWindow.showByArrowDirection2(
            locationView = target,
            offsetValue = -35.dpToPx(),
            direction = ArrowDirection.RIGHT
        )
        defaultSharedPreferences.edit().putBoolean("sp_key_show_green_matting_take_color_pop", true).apply()
    }
}
