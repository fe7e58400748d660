/*
 * Proxy listener that takes the place of a request's response, error and progress listeners and
 * forwards each callback to the originals until clearReferences drops them. Once cleared, later
 * callbacks find null and do nothing, and the old error listener gets one final RequestError
 * naming its class.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.util.log.MLog;

public final class RequestLeakListener implements ResponseListener, ResponseErrorListener,
        ProgressListener {
    private static final String LOG_TAG = "RequestLeakListener";

    private ResponseListener responseListener = null;
    private ResponseErrorListener errorListener = null;
    private ProgressListener progressListener = null;
    private BaseRequest request = null;

    /**
     * Must run after the request's listeners are set, because it captures whatever they are now
     * and then installs itself in all three slots; a listener set on the request later replaces
     * the proxy.
     */
    public void bind(BaseRequest request) {
        this.request = request;
        responseListener = request.getResponseListener();
        errorListener = request.getErrorListener();
        progressListener = request.getProgressListener();
        request.setResponseListener(this);
        request.setErrorListener(this);
        request.setProgressListener(this);
    }

    @Override
    public void onResponse(Object response) {
        ResponseListener listener = responseListener;
        if (listener != null) {
            // A RawResponseListener also receives the request's raw response alongside the parsed
            // object.
            if (listener instanceof RawResponseListener) {
                ((RawResponseListener) listener).handleResponse(request.rawResponse, response);
            } else {
                listener.onResponse(response);
            }
        }
    }

    @Override
    public void onProgress(ProgressInfo progressInfo) {
        ProgressListener listener = progressListener;
        if (listener != null) {
            listener.onProgress(progressInfo);
        }
    }

    @Override
    public void onError(RequestError requestError) {
        ResponseErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(requestError);
        }
    }

    public void clearReferences() {
        // The error listener is read before the fields are cleared, so it can still be told that
        // its request lost its listeners.
        ResponseErrorListener boundErrorListener = errorListener;
        responseListener = null;
        errorListener = null;
        progressListener = null;
        request = null;
        if (boundErrorListener != null) {
            String errorMsg = "handlerLeak---不是崩溃, errorListener = " + boundErrorListener.getClass().getName();
            MLog.logWarn(LOG_TAG, errorMsg);
            boundErrorListener.onError(new RequestError(errorMsg, true));
        }
    }
}
