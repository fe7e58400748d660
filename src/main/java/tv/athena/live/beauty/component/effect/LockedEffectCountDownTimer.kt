/*
 * Counts down a locked effect's allowed use time in one-second ticks. Each tick publishes the
 * remaining seconds to the view model's levelEffectFlow; at the end it publishes a zero-second
 * info and then resets the emoji effect.
 */
package tv.athena.live.beauty.component.effect

import android.os.CountDownTimer
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import tv.athena.live.beauty.utils.LogWrapper

class LockedEffectCountDownTimer(
    millisInFuture: Long,
    private val model: EffectComponentViewModel,
    private val type: Int,
    private val message: String?
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onFinish() {
        LogWrapper.iLog(
            "EffectComponentViewModel",
            "[startLockedEffectUseTimer] onFinish lockEffectCountDownTimer:${model.lockEffectCountDownTimer}"
        )
        model.levelEffectFlow.value = LevelEffectInfo(type, message, 0L)
        model.resetEmojiEffect()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 4500 ms left gives 4.
        val loopStartTime = millisUntilFinished / 1000L
        model.levelEffectFlow.value =
            LevelEffectInfo(type, message, loopStartTime)
        // The toast check reads back the value assigned just above.
        model.checkShowLevelLimitLockedToast(model.levelEffectFlow.value)
    }
}
