/*
 * Provides IBeautyExtendService to the axis lookup, building a new BeautyExtendServiceImpl on each
 * buildAxisPoint call.
 */
package tv.athena.live.beauty.tool

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.tool.impl.BeautyExtendServiceImpl

class `IBeautyExtendService$$AxisBinder` : AxisProvider<IBeautyExtendService> {
    override fun buildAxisPoint(clazz: Class<IBeautyExtendService>): IBeautyExtendService {
        return BeautyExtendServiceImpl()
    }
}
