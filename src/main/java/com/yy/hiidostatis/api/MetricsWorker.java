/*
 * Turns an SDK's return codes and counters into ordered field maps and hands each one to the
 * HttpSendController given at construction. Every map starts with appkey, from, sdkver, scode and
 * uri from base, followed by the fields of that kind of report.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

import com.yy.hiidostatis.defs.controller.HttpSendController;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reports an SDK's return codes and counters (metrics) through its sender. */
public class MetricsWorker {
    private final HttpSendController sender;
    private final String appKey;
    private final String channel;
    private final String sdkVersion;

    public MetricsWorker(Context context, int scode, HttpSendController sender, long expire, String appKey, String channel,
                         String sdkVersion, int type) {
        this.sender = sender;
        this.appKey = appKey;
        this.channel = channel;
        this.sdkVersion = sdkVersion;
    }

    public void reportReturnCode(int scode, String uri, long timeConsumption, String code) {
        Map<String, String> fields = base(scode, uri);
        fields.put("tmcost", String.valueOf(timeConsumption));
        fields.put("code", code);
        sender.send(fields);
    }

    public void reportCount(int scode, String uri, String countName, long count) {
        // Sends a single count by passing times as 1.
        reportCount(scode, uri, countName, count, 1);
    }

    public void reportCount(int scode, String uri, String countName, long count, int times) {
        Map<String, String> fields = base(scode, uri);
        fields.put("countname", countName);
        // Only the product is sent, so the sender sees one total: count 5 with times 3 is sent as
        // "15".
        fields.put("count", String.valueOf(count * times));
        sender.send(fields);
    }

    private Map<String, String> base(int scode, String uri) {
        // Insertion order is kept, so the base fields reach the sender first and each report's own
        // fields follow.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("appkey", appKey);
        fields.put("from", channel);
        fields.put("sdkver", sdkVersion);
        fields.put("scode", String.valueOf(scode));
        fields.put("uri", uri);
        return fields;
    }
}
