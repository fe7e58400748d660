/*
 * Forwards reload requests for the beauty component to the shared common service, and writes the
 * bottom dialog's visibility into that service's mutableDataReadyFlow, logging each change.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.bottom

import androidx.lifecycle.ViewModel
import app.log.LogHelper
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.mutableDataReadyFlow

class EffectBottomItemViewModel(val context: BeautyComponentContext) : ViewModel() {
    private companion object {
        const val TAG = "EffectBottomItemViewModel"
    }

    fun reloadData(isReloadIfNecessaryDataUnready: Boolean) {
        context.commonService.loadComponentsWhenReady(
            context.componentManager,
            isReloadIfNecessaryDataUnready
        )
    }

    fun updateDialogShow(show: Boolean) {
        LogHelper.logBooleanValue("[updateDialogShow] show:", TAG, show)
        // Assigning the value directly means every collector of this shared flow receives the new
        // show value.
        context.commonService.mutableDataReadyFlow.value = show
    }

}
