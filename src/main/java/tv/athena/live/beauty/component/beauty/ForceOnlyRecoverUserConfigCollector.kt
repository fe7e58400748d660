/*
 * Flow collector that logs every Boolean it receives and, only for true, calls
 * BeautyComponentViewModel.triggerParseUserConfig with its view model; false is logged and
 * otherwise ignored.
 */
package tv.athena.live.beauty.component.beauty

import app.log.LogHelper
import kotlinx.coroutines.flow.FlowCollector

internal class ForceOnlyRecoverUserConfigCollector(private val viewModel: BeautyComponentViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        LogHelper.logBooleanValue("forceOnlyRecoverUserConfig ", "BeautyComponentViewModel", value)
        if (value) {
            BeautyComponentViewModel.triggerParseUserConfig(viewModel)
        }
    }
}
