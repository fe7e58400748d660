package tv.athena.live.videoeffect.api.callback

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.FrameDataWrapper

/**
 * 多特效引擎渲染事件回调
 */
abstract class AbsMultiRenderEventHandler {

    /**
     * 每当有特效执行结果回调时会触发，包含特效id[effectId]、特效信息[effectInfo]和结果码[result]
     */
    open fun onEffectResult(effectId: String, effectInfo: EffectInfo?, result: Int) {
    }

    /**
     * 如果特效执行错误会回调，包含[type]类型和错误信息[message]
     */
    open fun onEffectError(effectId: String, type: Int, message: String) {
    }

    /**
     * 帧数据回调
     */
    open fun onFrameData(data: FrameDataWrapper) {
    }

    /**
     * 帧数据回调，不推荐使用，请换成[onFrameData]
     */
    @Deprecated("请换成onFrameData(data: FrameDataWrapper)")
    open fun onLegacyFrameData(frameData: OrangeFilter.OFP_FrameData) {
    }

}
