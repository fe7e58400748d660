/*
 * Binds IStartLiveStateProvider to StartLiveStateProvider; buildAxisPoint returns a newly
 * constructed provider each time it is called.
 */
package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.innovation.adapter.impl.StartLiveStateProvider

class `IStartLiveStateProvider$$AxisBinder` : AxisProvider<IStartLiveStateProvider> {
    override fun buildAxisPoint(c: Class<IStartLiveStateProvider>): IStartLiveStateProvider {
        return StartLiveStateProvider()
    }
}
