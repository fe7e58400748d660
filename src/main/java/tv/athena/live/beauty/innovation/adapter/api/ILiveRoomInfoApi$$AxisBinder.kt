/*
 * Binds ILiveRoomInfoApi to LiveRoomInfoAdapter, creating a new adapter on every buildAxisPoint
 * call.
 */
package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.innovation.adapter.impl.LiveRoomInfoAdapter

class `ILiveRoomInfoApi$$AxisBinder` : AxisProvider<ILiveRoomInfoApi> {
    override fun buildAxisPoint(c: Class<ILiveRoomInfoApi>): ILiveRoomInfoApi {
        return LiveRoomInfoAdapter()
    }
}
