/*
 * Binds IYYLiveComponentApi to IYYLiveComponentAdapter, returning a newly constructed adapter from
 * every buildAxisPoint call.
 */
package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.innovation.adapter.impl.IYYLiveComponentAdapter

class `IYYLiveComponentApi$$AxisBinder` : AxisProvider<IYYLiveComponentApi> {
    override fun buildAxisPoint(c: Class<IYYLiveComponentApi>): IYYLiveComponentApi {
        return IYYLiveComponentAdapter()
    }
}
