/*
 * Binds IScreenTextApi to ScreenTextAdapter; buildAxisPoint returns a newly constructed adapter
 * every time.
 */
package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.innovation.adapter.impl.ScreenTextAdapter

class `IScreenTextApi$$AxisBinder` : AxisProvider<IScreenTextApi> {
    override fun buildAxisPoint(c: Class<IScreenTextApi>): IScreenTextApi {
        return ScreenTextAdapter()
    }
}
