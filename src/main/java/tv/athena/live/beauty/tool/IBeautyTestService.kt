/*
 * Declares test controls over beauty effects: listing effect groups, starting and stopping
 * rendering by effect id, clearing all renders, holding component renders and checking readiness.
 */
package tv.athena.live.beauty.tool

import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.tool.inner.IBaseBeautyTestService

interface IBeautyTestService : IBaseBeautyTestService {
    fun getAllEffect(): MutableList<EffectGroup>?
    fun startEffectRender(effectId: Int)
    fun stopEffectRender(effectId: Int)
    fun clearAllRender()
    fun holdOnComponentRender(holdOn: Boolean)
    fun isBeautyServiceReady(): Boolean
}
