/*
 * Sends a single-click command to the emoji effect renderer when a touch goes down while the
 * current emoji effect is selected.
 */
package tv.athena.live.beauty.ui.effectclick

import android.view.MotionEvent
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.utils.LogWrapper

class EffectClickHandler(private val beautyViewModel: EffectComponentViewModel){

    /**
     * Re-read on every access; false when any step of the lookup chain is null.
     */
    private val curApplyClickEffect: Boolean
    get() {
        return beautyViewModel.emojiRepositoryStateFlow.value?.curEmojiEffectFlow?.value?.let {
            val isSelected = it.isSelected
            LogWrapper.info(TAG, "curApplyClickEffect: $isSelected")
            isSelected
        } ?: false
    }

    private fun sendSingleClickCmd() {
        val clickCmd = "{\"clickType\":{\"singleClick\":true}}"
        LogWrapper.info(TAG, "sendClickCmd: $clickCmd")
        beautyViewModel.emojiEffectRender?.sendEffectCmd(clickCmd)
    }

    /**
     * Consumes only ACTION_DOWN while an effect is selected; every other event returns false.
     */
    fun handleTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN){
            if (curApplyClickEffect){
                sendSingleClickCmd()
                return true
            }
        }
        return false
    }

    companion object {
        const val TAG = "EffectClickHandler"
    }
}
