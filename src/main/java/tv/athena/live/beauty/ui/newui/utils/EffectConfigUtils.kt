/*
 * Prompts the user to retry when the effect-config check reports that data is not ready. A
 * coroutine in the caller's scope collects the common service's config-status flow. For each
 * not-ready Result outside offline mode, it shows a confirm dialog in the fragment and waits for
 * the answer. Confirming triggers a reload through the component manager, and both the dialog
 * display and the choice are sent to statistics.
 */
package tv.athena.live.beauty.ui.newui.utils

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.tempdata.IEffectConfigStatus
import tv.athena.live.beauty.ui.bridge.getCommonDialogService
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.effectConfigCheck
import tv.athena.live.beauty.component.common.resourceAdapter
import tv.athena.live.beauty.component.common.statisticsReport

internal object EffectConfigUtils {
    const val TAG = "EffectConfigUtils"

    /**
     * UI层监听配置检测状态
     */
    fun setStatusListener(
        scope: CoroutineScope,
        fragment: Fragment,
        componentContext: BeautyComponentContext?
    ) {
        LogWrapper.info(TAG, "[setStatusListener]")
        scope.launch {
            // If the context, its common service or the status flow is null, the coroutine ends at
            // once and no listener is attached.
            val commonService = componentContext?.commonService ?: return@launch
            val configStatusFlow = commonService.getEffectConfigStatusFlow() ?: return@launch
            // Collection keeps the coroutine alive until the scope is cancelled or the flow
            // finishes.
            configStatusFlow.collect { configStatus ->
                val isBeautyDataOfflineMode = commonService.isBeautyDataOfflineMode()
                LogWrapper.info(
                    TAG,
                    "[setStatusListener] configStatus:$configStatus, isBeautyDataOfflineMode:$isBeautyDataOfflineMode"
                )
                // Offline mode is read again on every emission, so statuses that arrive while
                // offline are skipped with no dialog.
                if (isBeautyDataOfflineMode) return@collect
                // Only Result statuses are acted on; any other status type falls through with no
                // effect.
                when (configStatus) {
                    is IEffectConfigStatus.Result -> {
                        if (!configStatus.isReady) {
                            val bridgeService = getCommonDialogService()
                            val dialogBuilder =
                                ConfirmDialogBuilder(safeContextWrapper.getString(R.string.H)).apply {
                                    confirmText = safeContextWrapper.getString(R.string.G)
                                    confirmColor = commonService.resourceAdapter.primaryColor
                                    cancelText = safeContextWrapper.getString(R.string.U)
                                    // requireContext throws if the fragment is no longer attached
                                    // when a not-ready status arrives.
                                    cancelColor =
                                        ContextCompat.getColor(
                                            fragment.requireContext(),
                                            R.color.Q
                                        )
                                }
                            // Collection is suspended here until the dialog returns, so later
                            // statuses wait behind an open dialog.
                            val dialogResult = bridgeService.showConfirmDialogInFragment(
                                fragment,
                                dialogBuilder
                            )
                            commonService.statisticsReport.reportOvoDataReloadDialog()
                            LogWrapper.info(TAG, "[setStatusListener] dialog result:$dialogResult")
                            // Comparing with true treats both false and null as a cancel.
                            if (dialogResult == true) {
                                // componentContext is known to be non-null here because the
                                // service lookup above returned early otherwise.
                                commonService.effectConfigCheck.reloadEffectDataIfNeed(componentContext.componentManager)
                                commonService.statisticsReport.reportOvoDataReloadOperate("重试")
                            } else {
                                commonService.statisticsReport.reportOvoDataReloadOperate("取消")
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
