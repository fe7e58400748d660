/*
 * After the app returns to the foreground, sets cannotShowBodyBadFlow, waits five seconds, and
 * clears the flag only if the live beauty panel is not showing then.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import app.log.LogHelper

internal suspend fun BodyEffectManage.onAppForegroundCheck(scope: CoroutineScope) {
    cannotShowBodyBadFlow.value = true
    delay(5_000)
    // If scope was cancelled during the wait, this throws, and the flag stays true.
    scope.ensureActive()
    val isLiveBeautyPanelShowing =
        componentContext.uiState.liveBeautyPanelShowing.value
    LogHelper.logBooleanValue(
        "mLifecycleObserver onAppForeground, isLiveBeautyPanelShowing:",
        "BodyEffectManage",
        isLiveBeautyPanelShowing
    )
    if (!isLiveBeautyPanelShowing) {
        cannotShowBodyBadFlow.value = false
    }
}
