/*
 * Holds shared HTTP helpers: it passes a changed URL to a callback attached to an OkHttp request,
 * and hands out one process-wide byte array pool.
 */
package com.yy.mobile.http.utils;

import com.yy.mobile.http.ByteArrayPool;
import com.yy.mobile.http.callback.IUrlChangedCallback;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

public final class Utils {
    private static int poolSize = 4096;
    /**
     * Created once during class initialization with size 4096; getBytePool returns this same
     * instance to every caller.
     */
    private static final ByteArrayPool bytePool = new ByteArrayPool(poolSize);

    public static void notifyUrlChanged(Request request, String url) {
        // OkHttp returns null when no tag of that type was attached, and then the call does
        // nothing.
        IUrlChangedCallback urlChangedCallback = request.tag(IUrlChangedCallback.class);
        if (urlChangedCallback != null) {
            urlChangedCallback.onUrlChanged(url);
        }
    }

    public static void interceptChain(Interceptor.Chain chain, HttpUrl newUrl) {

    }

    public static ByteArrayPool getBytePool() {
        return bytePool;
    }
}
