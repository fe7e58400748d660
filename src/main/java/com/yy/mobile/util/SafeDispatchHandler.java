/*
 * A Handler that runs normal message dispatch inside a catch for every Exception and Error and
 * logs them through MLog, so a failing message does not propagate out of the Looper loop.
 */
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.mobile.util.log.MLog;

/**
 * SafeDispatchHandler catches all unexpected exception
 */

public class SafeDispatchHandler extends Handler {

    private static final String TAG = "SafeDispatchHandler";

    public SafeDispatchHandler(Looper looper) {
        super(looper);
    }

    public SafeDispatchHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    public SafeDispatchHandler() {
        super();
    }

    public SafeDispatchHandler(Callback callback) {
        super(callback);
    }

    /**
     * Because Error is caught as well, even an OutOfMemoryError or StackOverflowError from a
     * message is logged and dropped, and the looper goes on to the next message.
     */
    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            MLog.logErrorWithThrowable(TAG, e.getMessage(), e);
        } catch (Error e) {
            MLog.logErrorWithThrowable(TAG, e.getMessage(), e);
        }
    }
}
