/*
 * Binds IYLKCameraApi to YKLCameraImpl, constructing a new instance per buildAxisPoint call.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.dorlania.beauty.YKLCameraImpl

import tv.athena.core.axis.AxisProvider

class `IYLKCameraApi$$AxisBinder` : AxisProvider<IYLKCameraApi> {
    override fun buildAxisPoint(c: Class<IYLKCameraApi>): IYLKCameraApi {
        return YKLCameraImpl()
    }
}
