package tv.athena.live.videoeffect.api.callback

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.FrameDataWrapper

/**
 * 引擎渲染回调
 */
abstract class AbsRenderEventHandler {

    /**
     * 特效启动时回调
     */
    open fun onEffectStart(effectInfo: EffectInfo?) {
    }

    /**
     * 每当有特效执行结果回调时会触发，包含特效信息[effectInfo]和结果码[result]
     */
    open fun onEffectResult(effectInfo: EffectInfo?, result: Int) {
    }

    /**
     * 如果特效执行错误会回调，包含[type]类型和错误信息[message]
     */
    open fun onEffectError(type: Int, message: String) {
    }

    /**
     * 监听贴纸帧输出数据回调
     */
    open fun onFrameData(data: FrameDataWrapper) {
    }

    /**
     * 监听贴纸帧输出数据回调，不推荐使用，请换成[onFrameData]
     */
    @Deprecated("请换成onFrameData(data: FrameDataWrapper)")
    open fun onLegacyFrameData(frameData: OrangeFilter.OFP_FrameData) {
    }

}
