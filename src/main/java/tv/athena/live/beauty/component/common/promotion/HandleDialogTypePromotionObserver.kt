package tv.athena.live.beauty.component.common.promotion

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Watches the live stage and checks the promotion dialog whenever the stage goes on air.
 */
internal class HandleDialogTypePromotionObserver(private val manage: PromotionManage) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(param: CoroutineScope) {
        // collect suspends this call while the flow emits. param is unused.
        manage.liveComponent.beautyCore.getLiveStage().getStageFlow().collect {
            LogWrapper.info("PromotionManage", "[handleDialogTypePromotion] promotion dialog check liveStage:${it}")
            // The check runs on every OnAir emission, so it can fire more than once.
            if (it is EntShowLiveStage.OnAir) {
                manage.checkPromotionDialog()
            }
        }
    }
}
