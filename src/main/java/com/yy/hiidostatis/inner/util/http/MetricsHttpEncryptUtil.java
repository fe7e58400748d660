/*
 * Builds a metrics report URL: the base url, the fixed act and the app key, then each field
 * URL-encoded in the map's iteration order.
 */
package com.yy.hiidostatis.inner.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Makes the query of a metrics report for the collector. */
public class MetricsHttpEncryptUtil {
    private final String url;
    private final String appKey;

    public MetricsHttpEncryptUtil(String url, String appKey) {
        this.url = url;
        this.appKey = appKey;
    }

    public String toUrl(Map<String, String> fields) {
        StringBuilder query = new StringBuilder(url).append("?act=mbsdkmetrics&appkey=").append(encode(appKey));
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Example: {"n":"a b"} appends "&n=a+b". A null key or value becomes an empty string.
            query.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            // UTF-8 is always supported, so the catch exists only to satisfy the checked
            // exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
