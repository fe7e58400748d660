package tv.athena.live.videoeffect.engine.base

import com.cydaria.OrangeFilter

import tv.athena.live.videoeffect.api.callback.IDrawEffectListener

/**
 * 用于包装素材：索引、[OrangeFilter.OFP_Effect]及绘制回调
 */
internal data class AttachEffectWrapper(
    val renderIndex: Int,
    val effect: OrangeFilter.OFP_Effect,
    val listener: IDrawEffectListener?
)
