/*
 * Implements the revenue SDK's Hiido proxy by logging each event report, copying its string map
 * into a Hiido Property, and passing uid, event id, label and property to the shared HiidoSDK
 * instance.
 */
package com.yy.dorlania.pay.impl;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payapi.IHiidoProxyApi;

import java.util.Map;

public class PayHiidoProxyApiImpl implements IHiidoProxyApi {

    private final String logTag = "PayHiidoProxyApiImpl";

    @Override
    public void reportTimesEvent(long uid, String eventId, String label, Map<String, String> map) {
        RLog.info(logTag, "reportTimesEvent uid:" + uid + " eid:" + eventId + " label:" + label + " property:" + map);
        Property property = new Property();
        // A null map still produces a report, just with an empty Property.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                property.putString(entry.getKey(), entry.getValue());
            }
        }
        HiidoSDK.instance().reportEvent(uid, eventId, label, property);
    }
}
