/*
 * Reports payment events that carry amount, order id and monilevel to the Hiido statistics SDK.
 * The open id and user type are fixed at construction and added to every event along with the
 * shared BaseHiidoContent. Each report builds a PayUVEventContent and skips the event when its
 * built id is null. Otherwise it copies the content map into a StatisContent, logs it at debug
 * level and passes it to HiidoSDKApi.reportStatisContent.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.uvevent;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.mobile.framework.revenuesdk.RevenueSdkLog;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.statistics.HiidoSDKApi;
import com.yy.mobile.framework.revenuesdk.statistics.hiido.BaseHiidoContent;

import java.util.Map;

public class PayUVEventStatisticApiImpl implements IPayUVEventStatisticApi {

    private final String logTag = "PayUVEventStatisticApiImpl";
    private BaseHiidoContent baseHiidoContent;
    /**
     * Captured once, so a changed open id or user type needs a new instance.
     */
    private String mOpenId;
    private String mUserType;

    public PayUVEventStatisticApiImpl(BaseHiidoContent baseHiidoContent, String openId, String userType) {
        this.mOpenId = openId;
        this.mUserType = userType;
        this.baseHiidoContent = baseHiidoContent;
        RevenueSdkLog.logInfo(new StringBuilder("create mOpenId:").append(this.mOpenId).append(" mUserType:"),
                this.mUserType, logTag);
    }

    @Override
    public void reportEvent(String eventName, String amount, String orderid, String monilevel) {
        PayUVEventContent payUVEventContent = new PayUVEventContent.ProductEventBuilder()
                .setBaseHiidoContent(baseHiidoContent)
                .setEventName(eventName)
                .setAmount(amount)
                .setOrderId(orderid)
                .setMoniLevel(monilevel)
                .setOpenId(mOpenId)
                .setUserType(mUserType)
                .build();

        // Uses the id from the built content, not the eventName argument; when it is null, nothing
        // is reported.
        String eventid = payUVEventContent.getEventId();
        if (eventid == null) {
            return;
        }
        Map<String, String> map = payUVEventContent.getContentMap();
        StatisContent statisContent = new StatisContent();
        for (Map.Entry<String, String> paramItem : map.entrySet()) {
            statisContent.put(paramItem.getKey(), paramItem.getValue());
        }
        RLog.debug(logTag, "reportPayUVEvent: " + statisContent);
        HiidoSDKApi.reportStatisContent(eventid, statisContent);
    }

}
