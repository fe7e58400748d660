/*
 * Loads effect groups through the core effect data API, or returns null when peekCoreEffectDataApi
 * gives null.
 */
package tv.athena.live.beauty.component.beauty

import tv.athena.live.beauty.core.tempdata.EffectGroup

suspend fun BeautyComponentViewModel.loadServerEffectGroups(): List<EffectGroup>? {
    return this.peekCoreEffectDataApi()?.loadEffectGroups()
}
