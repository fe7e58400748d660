/*
 * Static helpers that read response headers and match their names case-insensitively. parseCharset
 * takes the charset from Content-Type. parseCacheHeaders combines Date, Expires, Cache-Control and
 * ETag into a Cache.Entry whose soft and hard expiry are set to the same absolute time. That
 * entry, or null for no-cache and no-store, goes to the CacheController, whose result is returned.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.ResponseData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the charset and the cache headers of a response.
 */
public class HttpHeaderParser {

    /**
     * A linear scan that ignores case, since the map keeps the server's spelling of each name;
     * with duplicates, the first match in iteration order wins.
     */
    private static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * The charset of Content-Type, else UTF-8.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // E.g. "text/html; charset=GBK" splits into "text/html" and "charset=GBK", and the
                // second pair yields "GBK".
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return Request.DEFAULT_ENCODING;
    }

    public static long parseDateAsEpoch(String date) {
        if (date == null) {
            return 0;
        }
        try {
            // A null, unparseable or otherwise failing date gives 0, which parseCacheHeaders
            // treats as "no date".
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date parsed = format.parse(date);
            return parsed == null ? 0 : parsed.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds a cache entry from Date, Cache-Control (no-cache, no-store, max-age), Expires and
     * ETag, then lets the controller apply its policy. Returns null when the response must not be
     * cached.
     */
    public static Cache.Entry parseCacheHeaders(ResponseData response, CacheController controller, Request request) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDateAsEpoch(header(headers, "Date"));
        long serverExpires = parseDateAsEpoch(header(headers, "Expires"));
        long maxAge = 0;
        boolean hasCacheControl = false;
        String cacheControl = header(headers, "Cache-Control");
        if (cacheControl != null) {
            hasCacheControl = true;
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    // Stops at the first no-cache or no-store token; the controller is still
                    // called with a null entry, so its policy decides the final result.
                    return controller == null ? null : controller.applyPolicy(request, null);
                } else if (token.startsWith("max-age=")) {
                    try {
                        // substring(8) skips "max-age=", e.g. "max-age=60" gives 60 seconds; a
                        // value that is not a number leaves maxAge unchanged.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        long softExpire = 0;
        if (hasCacheControl) {
            // A Cache-Control header wins over Expires even when it has no max-age, in which case
            // the entry expires now; e.g. max-age=60 gives now + 60000 ms.
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Applies the server's Expires − Date span to the local clock, e.g. a span of 300000
            // ms gives now + 300000; without both headers softExpire stays 0.
            softExpire = now + (serverExpires - serverDate);
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = header(headers, "ETag");
        entry.softTtl = softExpire;
        // Soft and hard expiry start equal here; only the controller's policy can separate them.
        entry.ttl = softExpire;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;
        return controller == null ? entry : controller.applyPolicy(request, entry);
    }
}
