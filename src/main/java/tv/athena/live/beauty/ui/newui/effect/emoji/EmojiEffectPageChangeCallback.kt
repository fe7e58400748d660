/*
 * Logs each newly selected ViewPager2 page position under the dialog fragment's tag and changes no
 * state.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.viewpager2.widget.ViewPager2
import logutil.ValueLogger

internal class EmojiEffectPageChangeCallback : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        ValueLogger.log(position, "mOnPageChangeCallback position:", "EmojiEffectViewPageDialogFragment")
    }
}
