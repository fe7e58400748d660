/*
 * Sends one page-heartbeat statistics event per invocation, tagged with the given page state and
 * with the activity's client version and beauty type code read at that moment.
 */
package com.dorlania.rtc

import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore

/** 页面心跳埋点。 */
class RtcVideoActivityHeartReporter(
    private val pageId: String,
    private val startTime: Long,
    private val activity: RtcVideoActivity,
) : (String) -> Unit {
    override fun invoke(pageState: String) {
        val reportService = CoreFactory.getService(IBaseHiidoStatisticCore::class.java)
        val property = Property()
        property.putString("page_id", pageId)
        // Integer division truncates to whole seconds: 125,900 ms after startTime gives "125".
        property.putString(
            "show_dr",
            ((System.currentTimeMillis() - startTime) / 1000).toString()
        )
        property.putString("page_id_ste", pageState)
        property.putString("client_ver", activity.pcWxVer)
        property.putString("bty_type", activity.getBeautyTypeCode())
        reportService.reportEvent("60141061", property)
    }
}
