/*
 * Binds IAthThunderEngineApi to AthThunderEngineImpl; buildAxisPoint constructs a new
 * AthThunderEngineImpl on each call, whatever class argument it receives.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.dorlania.beauty.AthThunderEngineImpl

import tv.athena.core.axis.AxisProvider

class `IAthThunderEngineApi$$AxisBinder` : AxisProvider<IAthThunderEngineApi> {
    override fun buildAxisPoint(c: Class<IAthThunderEngineApi>): IAthThunderEngineApi {
        return AthThunderEngineImpl()
    }
}
