package tv.athena.live.videoeffect.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.videoeffect.VideoEffectServiceImpl

/**
 * Axis's binder of the video-effect service (what the annotation processor makes for @ServiceRegister).
 */
class `IVideoEffectService$$AxisBinder` : AxisProvider<IVideoEffectService> {
    override fun buildAxisPoint(c: Class<IVideoEffectService>): IVideoEffectService {
        return VideoEffectServiceImpl()
    }
}
