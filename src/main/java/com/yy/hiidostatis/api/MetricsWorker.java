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
        Map<String, String> f = base(scode, uri);
        f.put("tmcost", String.valueOf(timeConsumption));
        f.put("code", code);
        sender.send(f);
    }

    public void reportCount(int scode, String uri, String countName, long count) {
        reportCount(scode, uri, countName, count, 1);
    }

    public void reportCount(int scode, String uri, String countName, long count, int times) {
        Map<String, String> f = base(scode, uri);
        f.put("countname", countName);
        f.put("count", String.valueOf(count * times));
        sender.send(f);
    }

    private Map<String, String> base(int scode, String uri) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("appkey", appKey);
        f.put("from", channel);
        f.put("sdkver", sdkVersion);
        f.put("scode", String.valueOf(scode));
        f.put("uri", uri);
        return f;
    }
}
