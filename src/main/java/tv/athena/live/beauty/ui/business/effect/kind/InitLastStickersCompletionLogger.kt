/*
 * Logs a fixed message when invoked as a completion handler; the throwable is ignored, so failure,
 * cancellation and success log alike.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import tv.athena.live.beauty.utils.LogWrapper

private object InitLastStickersCompletionLogger : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        LogWrapper.info(
            "StickerRenderRepository",
            "[initLastStickers] invokeOnCompletion",
        )
    }
}
