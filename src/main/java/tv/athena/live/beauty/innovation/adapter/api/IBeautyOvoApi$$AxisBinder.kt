/*
 * Binds IBeautyOvoApi to BeautyOvoAdapter; each buildAxisPoint call returns a fresh
 * BeautyOvoAdapter without consulting the class argument.
 */
package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.innovation.adapter.impl.BeautyOvoAdapter

class `IBeautyOvoApi$$AxisBinder` : AxisProvider<IBeautyOvoApi> {
    override fun buildAxisPoint(c: Class<IBeautyOvoApi>): IBeautyOvoApi {
        return BeautyOvoAdapter()
    }
}
