/*
 * Fetches a URL and delivers the raw response bytes wrapped in a BytesWrapper, with cache metadata
 * parsed from the response through this request's cacheController.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.ResponseData;

public class BytesQueryRequest<BytesWrapper> extends BaseRequest {

    public static class BytesWrapper{
        public byte[] data;
    }

    public BytesQueryRequest(Cache cache, String url, ResponseListener listener, ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(cache, url, listener, errorListener, progressListener);
    }

    @Override
    public void parseNetworkResponse(ResponseData networkResponse) {
        HttpLog.logVerbose(this.getClass().getName() + " parse network response");

        BytesWrapper bytesWrapper = new BytesWrapper();
        bytesWrapper.data = networkResponse.data;

        response = Response.success(bytesWrapper, HttpHeaderParser.parseCacheHeaders(networkResponse, this.cacheController, this));
    }
}
