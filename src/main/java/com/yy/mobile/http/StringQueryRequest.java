/*
 * Turns a network response into a String result: parseNetworkResponse decodes the response bytes
 * and stores them in the response field as a success, together with the cache entry
 * HttpHeaderParser builds from the response, this request's cacheController and the request
 * itself. The four-argument constructor leaves headers alone; the five-argument one also sets
 * them.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.ResponseData;
import com.yy.mobile.util.log.MLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringQueryRequest<T> extends BaseRequest {
    public StringQueryRequest(Cache cache, String url, ResponseListener listener, ResponseErrorListener errorListener) {
        super(cache, url, listener, errorListener);
    }

    public StringQueryRequest(Cache cache, String url, Map<String, String> headers, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        super(cache, url, listener, errorListener);
        setHeaders(headers);
    }


    @Override
    public void parseNetworkResponse(ResponseData rsp) {
        HttpLog.logWarning(getClass().getName() + " parse network response");
        String body = null;
        try {
            // The charset comes from the response headers; if Java does not support it, the bytes
            // are decoded again with the platform default charset instead of failing.
            body = new String(rsp.data, HttpHeaderParser.parseCharset(rsp.headers));
        } catch (UnsupportedEncodingException e) {
            MLog.logExceptionError(getClass().getName(), e);
            body = new String(rsp.data);
        }

        response = Response.success(body, HttpHeaderParser.parseCacheHeaders(rsp, cacheController, this));
    }
}
