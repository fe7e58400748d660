/*
 * Each call to buildAxisPoint returns a new LiveBeautyCacheService for the ILiveBeautyCacheService
 * interface, and the class argument is unused.
 */
package tv.athena.live.beauty.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.LiveBeautyCacheService

class `ILiveBeautyCacheService$$AxisBinder` : AxisProvider<ILiveBeautyCacheService> {
    override fun buildAxisPoint(c: Class<ILiveBeautyCacheService>): ILiveBeautyCacheService {
        return LiveBeautyCacheService()
    }
}
