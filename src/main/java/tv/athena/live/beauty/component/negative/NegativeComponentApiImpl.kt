/*
 * Thin adapter for both the public and inner negative APIs that forwards to the view model:
 * curDevConfig returns its debugInfoFlow and enableDevConfigCollect sets its debugInfoEnabled
 * flag.
 */
package tv.athena.live.beauty.component.negative

import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.negative.api.INegativeComponentApi
import tv.athena.live.beauty.component.negative.api.inner.IInnerNegativeComponentApi

internal class NegativeComponentApiImpl(private val viewModel: NegativeComponentViewModel):
    INegativeComponentApi, IInnerNegativeComponentApi {

    override val curDevConfig: StateFlow<String>
        get() = viewModel.debugInfoFlow

    override fun enableDevConfigCollect(enable: Boolean) {
        viewModel.debugInfoEnabled = enable
    }
}
