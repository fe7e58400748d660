/*
 * Holds the statistic group and event ids for OAID permission reporting, with a helper that sends
 * one event to the statistic core found through CoreFactory.
 */
package com.yy.dorlania.init.handler

import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore

object OAIDPermissionReport {

    private const val STAT_GROUP_ID = "n2212"

    private const val EVENT_ID_A = "60135199"
    private const val EVENT_ID_B = "60135229"
    private const val EVENT_ID_C = "60135202"
    private const val EVENT_ID_D = "60135230"
    private const val EVENT_ID_E = "60135206"
    private const val EVENT_ID_F = "60135231"

    /**
     * With a Property the event goes out with label and properties, without one as a label only;
     * if the statistic core is not registered, nothing is sent.
     */
    private fun reportEvent(eventID: String, pro: Property?) {
        pro?.let {
            CoreFactory.getServiceNullable(IBaseHiidoStatisticCore::class.java)
                ?.reportEventLabelProperties(eventID, STAT_GROUP_ID, it)
        } ?: CoreFactory.getServiceNullable(IBaseHiidoStatisticCore::class.java)
            ?.reportEventLabel(eventID, STAT_GROUP_ID)
    }

    fun reportRequest(type: String) {
    }

    fun reportGrant() {
    }

    fun reportDenied(type: String) {
    }

    fun reportDenyConfirm() {
    }

    fun reportSkip() {
    }

    fun reportOaidState(type: String) {
    }

}
