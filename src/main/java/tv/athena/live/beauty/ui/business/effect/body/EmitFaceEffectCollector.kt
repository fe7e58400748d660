/*
 * Collects the current face effect: a no-effect value reapplies the current body effect with
 * defaults, while any other value stops body detection and destroys the body render.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.utils.LogWrapper

private class EmitFaceEffectCollector(private val manage: BodyEffectManage) : FlowCollector<FaceEffect?> {

    override suspend fun emit(value: FaceEffect?) {
        LogWrapper.info("BodyEffectManage", "[init] curFaceEffect:${value}")
        // Null takes the else branch too, so clearing the face effect also stops body processing.
        if(value != null && value.isNoEffect()) {
            val curBodyEffect = manage.bodyEffectRepository.bodyEffectFlow.value
            LogWrapper.info("BodyEffectManage", "[init] curBodyEffect:${curBodyEffect}")
            curBodyEffect?.let {
                manage.updateBodyEffectWithDefaults(it)
            }
        } else {
            // 移除 人体检测
            manage.stopIdentify()
            // 移除 渲染
            manage.bodyEffectRender?.destroy()
        }
    }

}
