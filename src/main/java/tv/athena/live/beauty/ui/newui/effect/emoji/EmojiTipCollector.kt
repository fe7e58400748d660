/*
 * Shows the current emoji effect in the dialog's tip area. A non-null effect shows its tip and
 * makes a layout visible, while null hides that layout and clears the tip. The extension function
 * collects the flow with this collector.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.widget.LinearLayout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

/**
 * 收集当前emoji特效，更新提示区域
 */
private class EmojiTipCollector(
    val fragment: EmojiEffectViewPageDialogFragment
) : FlowCollector<EmojiEffect?> {

    override suspend fun emit(emojiEffect: EmojiEffect?) {
        if (emojiEffect != null) {
            // 有tag就显示
            if (emojiEffect.tag.isNotEmpty()) {
                showEmojiTipOf(fragment, emojiEffect.effectIdValue, emojiEffect.tag, true)
            } else {
                // With an empty tag the effect id is still passed, but with empty text and the
                // flag set to false.
                showEmojiTipOf(fragment, emojiEffect.effectIdValue, "", false)
            }
            (fragment.view?.findViewById<LinearLayout>(R.id.w1)).setViewVisible()
        } else {
            // Unlike requireView, fragment.view is nullable, so this lookup yields null instead of
            // throwing when the fragment has no view.
            setViewGone(
                fragment.view?.findViewById<LinearLayout>(R.id.w1)
            )
            showEmojiTipOf(fragment, null, "", false)
        }
    }
}

internal suspend fun Flow<EmojiEffect?>.collectEmojiTip(
    fragment: EmojiEffectViewPageDialogFragment
) {
    collect(
        EmojiTipCollector(
            fragment
        )
    )
}
