/*
 * Returns the body effect data readiness reported by the component's effect data API.
 */
package tv.athena.live.beauty.ui.business.effect.body

suspend fun BodyEffectManage.checkEffectDownloaded(key: Map<String, String?>?): Boolean {
    return componentContext.effectDataApi.isBodyEffectDataReady()
}
