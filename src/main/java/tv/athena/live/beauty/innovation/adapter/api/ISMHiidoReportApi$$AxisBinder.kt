/*
 * Binds ISMHiidoReportApi to SMHiidoReportImpl; buildAxisPoint constructs a new instance on each
 * call.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.dorlania.beauty.SMHiidoReportImpl

import tv.athena.core.axis.AxisProvider

class `ISMHiidoReportApi$$AxisBinder` : AxisProvider<ISMHiidoReportApi> {
    override fun buildAxisPoint(c: Class<ISMHiidoReportApi>): ISMHiidoReportApi {
        return SMHiidoReportImpl()
    }
}
