/*
 * Sends analytics events to HiidoSDK for the IBaseHiidoStatisticCore interface. Each public
 * overload ends in the private reportEvent, filling in defaultLabel when no label is given and
 * null when there are no properties. That method reads the current uid, logs a formatted line and
 * passes the uid, event id, label and properties to HiidoSDK. Properties arrive as Serializable
 * and are forwarded only when they are a hiido Property.
 */
package com.yy.dorlania.stat

import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.android.sniper.api.darts.DartsTransfer
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.MLog
import java.io.Serializable

@DartsRegister(dependent = IBaseHiidoStatisticCore::class)
class HiidoStatisticCoreImpl : DartsTransfer(), IBaseHiidoStatisticCore  {

    companion object {
        private const val TAG = "HiidoStatisticCoreImpl"
        private fun formatMessage(uid: Long, eventId: String?, label: String?, properties: Property?): String {
            return if (properties != null) {
                val result = "uid:" + uid + ", event id:  " + eventId + " >> label id: " + label + " >> property: " + properties.connectedPropertys
                result
            } else {
                 "uid:" + uid + ", event id:  " + eventId + " >> label id: " + label
            }
        }
    }

    /**
     * Returns 0 when logged out. When logged in but the first read gives 0, the uid is read once
     * more and that second value is returned as is.
     */
    private fun getUid(): Long {
        val tempUid: Long
        if (LoginUtil.isLoggedIn()) {
            tempUid = LoginUtil.getLoggedUid()
            if(tempUid == 0L) {
                return LoginUtil.getLoggedUid()
            }
            return tempUid
        } else {
            return 0L
        }
    }

    private fun reportEvent(eventId: String?, label: String?, properties: Property?) {
        val uid = getUid()
        val message = formatMessage(uid, eventId, label, properties)
        MLog.logInfo(TAG, message)
        HiidoSDK.instance().reportEvent(uid, eventId, label, properties)
    }

    /**
     * Label used by reportEvent and reportEventId, which take no label of their own.
     */
    var defaultLabel: String = "n2212"

    override fun reportEvent(eventId: String?, properties: Serializable?) {
        reportEventLabelProperties(eventId, defaultLabel, properties)
    }

    override fun reportEventId(eventId: String?) {
        reportEventLabel(eventId, defaultLabel)
    }

    override fun reportEventLabel(eventId: String?, label: String?) {
        reportEvent(eventId, label, null)
    }

    override fun reportEventLabelProperties(eventId: String?, label: String?, properties: Serializable?) {
        var property: Property? = null
        if (properties != null) {
            // A non-null value of any other type is logged at debug level and the event is
            // dropped, not sent without properties.
            if (properties !is Property) {
                MLog.logDebugMessage(TAG, "type of property is not com.yy.hiidostatis.defs.obj.Property")
                return
            }
            property = properties
        }
        try {
            reportEvent(eventId, label, property)
        } catch (throwable: Throwable) {
            MLog.logErrorWithThrowable(TAG, "reportEvent", throwable)
        }
    }
}
