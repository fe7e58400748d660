/*
 * Reporting contract with two entry points: a times event keyed by uid, eid and label, and a
 * return code report.
 */
package tv.athena.live.beauty.innovation.adapter.api

import java.util.HashMap

/**
 * @Description        : 打点上报接口
 */
interface ISMHiidoReportApi {
    fun reportTimesEvent(uid: Long, eid: String, label: String, map: HashMap<String, String>?)
    /**
     * uriCode, code and the extra map may all be null.
     */
    fun reportReturnCode(sCode: Int, uriCode: String?, time: Long, code: String?,
                         map: HashMap<String, String>?)
}
