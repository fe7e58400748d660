/*
 * Registered as the ISMHiidoReportApi service, this class forwards the beauty SDK's reports to
 * HiidoSDK after logging each call with KLog. reportReturnCode hands its arguments to
 * HiidoSDK.reportReturnCode unchanged. reportTimesEvent copies the string map into a Property and
 * sends it as an event for the given uid, eid and label.
 */
package com.yy.dorlania.beauty

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.ISMHiidoReportApi

@ServiceRegister(serviceInterface = ISMHiidoReportApi::class)
class SMHiidoReportImpl : ISMHiidoReportApi {
    private val tag = "SMHiidoReportImpl"

    /**
     * 上报接口返回数据到hiido服务端
     * @param sCode  返回码
     * @param uriCode  uri_code
     * @param time  接口耗时
     * @param code 自定义业务返回码
     * @param map 用户自定义参数
     */
    override fun reportReturnCode(
        sCode: Int,
        uriCode: String?,
        time: Long, code: String?, map: HashMap<String, String>?
    ) {
        KLog.info(tag, "reportReturnCode  sCode = $sCode, uriCode = $uriCode, time = $time, code = $code, map = $map")
        HiidoSDK.instance().reportReturnCode(
            sCode,
            uriCode,
            time,
            code,
            map
        )
    }

    /**
     * Unlike the statistics provider, the uid comes from the caller rather than the login state. A
     * null map sends the event with an empty Property.
     */
    override fun reportTimesEvent(
        uid: Long,
        eid: String,
        label: String,
        map: HashMap<String, String>?
    ) {
        KLog.info(tag, "reportTimesEvent  uid = $uid, eid = $eid, label = $label")
        val prop = Property()
        map?.forEach { (key, value) ->
            prop.putString(
                key,
                value
            )
        }
        HiidoSDK.instance().reportEvent(
            uid,
            eid,
            label,
            prop
        )
    }

}
