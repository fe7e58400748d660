/*
 * Binds IBeautyConfigApi to BeautyConfigAdapter; buildAxisPoint returns a newly constructed
 * adapter on every call.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.dorlania.beauty.BeautyConfigAdapter

import tv.athena.core.axis.AxisProvider

class `IBeautyConfigApi$$AxisBinder` : AxisProvider<IBeautyConfigApi> {
    override fun buildAxisPoint(c: Class<IBeautyConfigApi>): IBeautyConfigApi {
        return BeautyConfigAdapter()
    }
}
