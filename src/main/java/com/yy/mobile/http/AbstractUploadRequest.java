/*
 * Builds an upload request that never caches, marks itself as request type 1 and reports traffic
 * under its own tag. Both constructors store the progress listener and request parameters. One
 * uses a default retry policy and the other uses the caller's policy. Once a response arrives, its
 * body bytes are decoded to text with the charset named in the headers and stored as a successful
 * response.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.ResponseData;

import java.io.UnsupportedEncodingException;

public class AbstractUploadRequest<T> extends BaseRequest {

    public static final int DEFAULT_TIMEOUT_MS = 6000;

    public static final int MAX_RETRIES = 3;

    /**
     * The backoff multiplier for the policy.
     */
    public static final float BACKOFF_MULTIPLIER = 0.4f;

    protected RequestParam requestParam;

    public AbstractUploadRequest(String url, RequestParam param, ResponseListener<T> listener,
                                 ResponseErrorListener errorListener) {
        this(url, param, listener, errorListener, null);
    }

    public AbstractUploadRequest(String url, RequestParam p, ResponseListener<T> l, ResponseErrorListener e, ProgressListener progressListener) {
        super(new NoCache(), url, l, e);
        mRequestType = 1;
        this.progressListener = progressListener;
        requestParam = p;

        // A null parameter object is replaced with a DefaultRequestParam, so later code can read
        // requestParam without checking for null.
        if (requestParam == null) {
            requestParam = new DefaultRequestParam();
        }
        setShouldCache(false);
        // This gives a 6000 ms starting timeout, up to 3 retries and a 0.4 backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER));
    }

    public AbstractUploadRequest(String url, RequestParam param, ResponseListener<T> listener,
                                 ResponseErrorListener errorListener, ProgressListener progressListener, RetryPolicy policy) {
        super(new NoCache(), url, listener, errorListener);
        mRequestType = 1;
        this.progressListener = progressListener;
        requestParam = param;
        if (requestParam == null) {
            requestParam = new DefaultRequestParam();
        }
        setShouldCache(false);
        // The caller's policy is used as given, and no default is put in its place.
        setRetryPolicy(policy);
    }

    @Override
    public void parseNetworkResponse(ResponseData responseData) {
        HttpLog.logVerbose(getClass().getName() + " parse network response url=" + mUrl);
        String jsonString;
        try {
            jsonString = new String(responseData.data,
                    HttpHeaderParser.parseCharset(responseData.headers));
        } catch (UnsupportedEncodingException e) {
            // If the charset name is not supported, the body is decoded with the platform default
            // charset instead.
            jsonString = new String(responseData.data);
        }
        // The cache headers are still parsed and stored with the result, even though this request
        // is built with NoCache and caching switched off.
        response = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(responseData, cacheController, this));
    }

    public void updateProgress(long total, long current) {
        // Pairs the total and the current amounts, in that order, and hands them to the base class
        // for delivery to the progress listener.
        postProgress(new ProgressInfo(total, current));
    }

    public static final String TRAFFIC_TAG = "UploadTraffic";

    @Override
    public String getTrafficTag() {
        return TRAFFIC_TAG;
    }

    @Override
    public int getTrafficType() {
        return 1;
    }

}
