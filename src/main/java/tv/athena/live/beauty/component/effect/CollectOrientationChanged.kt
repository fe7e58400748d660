/*
 * Routes each landscape flag from this flow to an OrientationCollector, suspending while
 * collection runs.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.Flow

// 横竖屏收集
internal suspend fun Flow<Boolean?>.collectOrientationChanged(
    model: EffectComponentViewModel
) {
    collect(OrientationCollector(model))
}
