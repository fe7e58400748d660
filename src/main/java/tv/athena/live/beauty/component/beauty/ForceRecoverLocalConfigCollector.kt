/*
 * Logs each emitted Boolean under the observeForceRecoverLocalConfig label; a true value calls
 * BeautyComponentViewModel.triggerParseUserConfig for the held view model, false does nothing
 * more.
 */
package tv.athena.live.beauty.component.beauty

import app.log.LogHelper
import kotlinx.coroutines.flow.FlowCollector

internal class ForceRecoverLocalConfigCollector(private val viewModel: BeautyComponentViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        LogHelper.logBooleanValue("observeForceRecoverLocalConfig ", "BeautyComponentViewModel", value)
        if (value) {
            BeautyComponentViewModel.triggerParseUserConfig(viewModel)
        }
    }
}
