/*
 * On each orientation flag, resets the panel cache's scroll, then passes the landscape state to
 * the emoji renderer.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper

//竖屏-横屏收集
internal class OrientationCollector(private val model: EffectComponentViewModel) :
    FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        LogWrapper.info("EffectComponentViewModel", "[collectOrientationChanged] isScreenLandScape:$value")
        // Null flags are skipped, so neither the scroll nor the renderer changes.
        if (value === null) return

        model.panelDialogCacheRepository?.resetScroll()
        model.emojiEffectRender?.onOrientationChanged(value)
    }
}
