/*
 * Holds the render inputs of a matting resource before it is rendered: effect id, render index,
 * the effect infos and the resource type. As a data class, equality covers all four fields.
 */
package tv.athena.live.beauty.component.matting.data

import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.videoeffect.api.EffectInfo

/**
 * 未渲染时的素材渲染参数
 */
data class MattingRenderInfo(
    val effectId: Int,
    val renderIndex: Int,
    val effectInfoValue: List<EffectInfo>,
    val resTypeValue: MattingResType
) {
    /**
     * Logs only the number of effect infos, while toString prints the whole list.
     */
    fun toDebugString() =
        "MattingRenderInfo(effectId=$effectId, resType=${resTypeValue} renderIndex=${renderIndex},"+
                " effectInfo=${effectInfoValue.size})"

    override fun toString() =
        "MattingRenderInfo(effectId=$effectId, resType=${resTypeValue} renderIndex=${renderIndex}," +
                " effectInfo=${effectInfoValue})"
}
