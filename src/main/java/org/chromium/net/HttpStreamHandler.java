/*
 * Relays native stream events to one static Java callback: native code calls OnDataReceived with a
 * request id and bytes and OnDataClose with a request id. Both log the event and forward it to the
 * callback last installed by setCallback, or to a default that ignores it.
 */
package org.chromium.net;

import android.util.Log;

import org.chromium.base.annotations.CalledByNative;
import org.chromium.base.annotations.JNINamespace;

@JNINamespace("net")
public class HttpStreamHandler {

    public static final String TAG = "HttpStreamHandler";

    /**
     * 流响应回调
     */
    public interface Callback {
        void onDataClose(long requestId);
        void onDataReceived(long requestId, byte[] data);
    }

    /**
     * No-op default, so native events that arrive before setCallback do not dereference null.
     */
    private static Callback cb = new Callback() {
        @Override
        public void onDataClose(long requestId) {}
        @Override
        public void onDataReceived(long requestId, byte[] data) {}
    };

    @CalledByNative
    private static void OnDataClose(long requestId) {
        Log.i(TAG, "j OnDataClose : id=" + requestId);
        cb.onDataClose(requestId);
    }

    @CalledByNative
    private static void OnDataReceived(long requestId, final byte[] data) {
        // Decodes the bytes with the platform default charset for the log line only; the raw array
        // is what gets forwarded.
        Log.i(TAG, "j OnDataReceived : id=" + requestId + ", buf=" + new String(data));
        cb.onDataReceived(requestId, data);
    }

    /**
     * 设置流响应回调
     */
    public static void setCallback(Callback cb) {
        Log.i(TAG, "j setCallback :" + cb);
        // A null argument is ignored and the current callback stays, so nothing here restores the
        // no-op default.
        if (cb != null) {
            HttpStreamHandler.cb = cb;
        }
    }
}
