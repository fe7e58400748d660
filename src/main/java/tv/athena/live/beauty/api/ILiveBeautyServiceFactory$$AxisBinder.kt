/*
 * Each call to buildAxisPoint returns a new LiveBeautyServiceFactory for
 * ILiveBeautyServiceFactory, and the class argument is never read.
 */
package tv.athena.live.beauty.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.LiveBeautyServiceFactory

class `ILiveBeautyServiceFactory$$AxisBinder` : AxisProvider<ILiveBeautyServiceFactory> {
    override fun buildAxisPoint(c: Class<ILiveBeautyServiceFactory>): ILiveBeautyServiceFactory {
        return LiveBeautyServiceFactory()
    }
}
