/*
 * Clears the given cache when isCanceled is called, then reports completion by posting a
 * placeholder Object to the response listener on the main thread.
 */
package com.yy.mobile.http;

import com.yy.mobile.http.rsp.ResponseData;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

public class CacheCleanRequest extends BaseRequest<Object> {

    public CacheCleanRequest(Cache cache, ResponseListener listener, ResponseErrorListener errorListener) {
        super(cache, null, listener, errorListener);
    }

    @Override
    public boolean isCanceled() {
        cache.clear();
        // The listener is looked up when the posted task runs on the main thread and is skipped if
        // it is null then.
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (getResponseListener() != null) {
                    getResponseListener().onResponse(new Object());
                }
            }
        });
        return true;
    }

    @Override
    public void parseNetworkResponse(ResponseData networkResponse) {
        
    }
}
