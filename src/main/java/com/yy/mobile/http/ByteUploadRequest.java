/*
 * Uploads a raw byte array as an application/octet-stream body and hands the response bytes back
 * wrapped in a BytesWrapper. The caller sets the payload with setBody, and buildRequestBody reads
 * that field when the body is built. parseNetworkResponse turns the response data into a success
 * Response carrying cache metadata from HttpHeaderParser and this request's cacheController.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.ResponseData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ByteUploadRequest<T> extends AbstractUploadRequest<T> {

    /**
     * Holder for the response bytes; parseNetworkResponse stores the response's own array in it
     * rather than a copy.
     */
    public static class BytesWrapper{
        public byte[] data;
    }

    /**
     * Stays null until setBody is called, and is stored without copying, so later changes to the
     * caller's array reach the upload.
     */
    private byte[] body;

    public ByteUploadRequest(String path, RequestParam params, ResponseListener<T> listener, ResponseErrorListener errorListener) {
        super(path, params, listener, errorListener);
    }

    public ByteUploadRequest(String path, RequestParam params, ResponseListener<T> listener, ResponseErrorListener errorListener, ProgressListener progressListener) {
        super(path, params, listener, errorListener, progressListener);
    }

    public ByteUploadRequest(String path, RequestParam params, ResponseListener<T> listener, ResponseErrorListener errorListener, ProgressListener progressListener, RetryPolicy retryPolicy) {
        super(path, params, listener, errorListener, progressListener, retryPolicy);
    }

    @Override
    public void parseNetworkResponse(ResponseData data) {
        HttpLog.logVerbose(this.getClass().getName() + " parse network response");

        BytesWrapper bytesWrapper = new BytesWrapper();
        bytesWrapper.data = data.data;

        response = Response.success(bytesWrapper, HttpHeaderParser.parseCacheHeaders(data, this.cacheController, this));
    }

    @Override
    public RequestBody buildRequestBody() {
        return RequestBody.create(MediaType.parse("application/octet-stream"), this.body);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
