/*
 * Reports payment UI events to the Hiido statistics SDK. Each call builds a PayUiEventContent from
 * the shared BaseHiidoContent and the event name, plus a value in reportEventWithValue. It copies
 * the content map entry by entry into a StatisContent, logs it, and passes it to
 * HiidoSDKApi.reportStatisContent under the built event id. When the built content has a null
 * event id, nothing is logged or reported.
 */
package com.yy.mobile.framework.revenuesdk.statistics.hiido.uievent;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.statistics.HiidoSDKApi;
import com.yy.mobile.framework.revenuesdk.statistics.hiido.BaseHiidoContent;

import java.util.Map;

public class PayUIEventStatisticApiImpl implements IPayUIEventStatisticApi {

    private final String logTag = "PayUIEventStatisticApiImpl";
    /**
     * Set once in the constructor and passed to every builder, so all events share its base
     * fields.
     */
    private BaseHiidoContent baseHiidoContent;

    public PayUIEventStatisticApiImpl(BaseHiidoContent baseHiidoContent) {
        this.baseHiidoContent = baseHiidoContent;
    }

    @Override
    public void reportEvent(String eventId) {
        PayUiEventContent payUiEventContent = new PayUiEventContent.UiEventContentBuilder()
                .setBaseHiidoContent(baseHiidoContent)
                .setEventName(eventId)
                .build();
        String eventName = payUiEventContent.getEventId();
        Map<String, String> map = payUiEventContent.getContentMap();
        // The id is read from the built content rather than the argument, so a null here drops the
        // event without any log line.
        if (eventName == null) {
            return;
        }
        StatisContent statisContent = new StatisContent();
        for (Map.Entry<String, String> paramItem : map.entrySet()) {
            statisContent.put(paramItem.getKey(), paramItem.getValue());
        }
        RLog.info(logTag, "reportPayUIEvent: " + statisContent);
        HiidoSDKApi.reportStatisContent(eventName, statisContent);
    }

    @Override
    public void reportEventWithValue(String eventName, String value) {

        PayUiEventContent payUiEventContent = new PayUiEventContent.UiEventContentBuilder()
                .setBaseHiidoContent(baseHiidoContent)
                .setEventName(eventName)
                .setEventValue(value)
                .build();

        String eventid = payUiEventContent.getEventId();
        if (eventid == null) {
            return;
        }
        Map<String, String> map = payUiEventContent.getContentMap();
        StatisContent statisContent = new StatisContent();
        for (Map.Entry<String, String> paramItem : map.entrySet()) {
            statisContent.put(paramItem.getKey(), paramItem.getValue());
        }
        RLog.info(logTag, "reportPayUIEvent: " + statisContent);
        HiidoSDKApi.reportStatisContent(eventid, statisContent);
    }
}
