/*
 * Exposes BaseNetwork's URL processing and header filling through two public methods.
 */
package com.duowan.companion.reactnative.okhttp;

import com.yy.mobile.http.BaseNetwork;

import java.util.HashMap;
import java.util.Map;

public class RnBaseNetwork extends BaseNetwork {
    public String buildUrl(String url) {
        return processUrl(url);
    }

    public Map<String, String> getHeaders() {
        // A new HashMap is made on every call, so each caller gets its own map of the filled
        // headers.
        Map<String, String> headers = new HashMap<>();
        fillHeaders(headers);
        return headers;
    }
}
