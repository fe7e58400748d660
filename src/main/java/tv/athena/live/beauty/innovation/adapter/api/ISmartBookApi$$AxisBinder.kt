/*
 * Binds ISmartBookApi to SmartBookAdapter; buildAxisPoint creates a new SmartBookAdapter on each
 * call.
 */
package tv.athena.live.beauty.innovation.adapter.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.innovation.adapter.impl.SmartBookAdapter

class `ISmartBookApi$$AxisBinder` : AxisProvider<ISmartBookApi> {
    override fun buildAxisPoint(c: Class<ISmartBookApi>): ISmartBookApi {
        return SmartBookAdapter()
    }
}
