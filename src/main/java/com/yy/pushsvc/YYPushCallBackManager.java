/*
 * Keeps one token callback per process, which YYPushToken.register sets and getPushTokenCallBack
 * reads.
 */
package com.yy.pushsvc;

/** Keeps the token callback registered through YYPushToken. */
public final class YYPushCallBackManager {
    private static final YYPushCallBackManager INSTANCE = new YYPushCallBackManager();
    /**
     * Volatile so that a callback set on one thread is seen by readers on others. It stays null
     * until a callback is set.
     */
    private volatile YYPushToken.IYYPushTokenCallback tokenCallback;

    public static YYPushCallBackManager getInstance() {
        return INSTANCE;
    }

    public YYPushToken.IYYPushTokenCallback getPushTokenCallBack() {
        return tokenCallback;
    }

    /**
     * Package-private, so only code in com.yy.pushsvc can replace the callback. A later call
     * overwrites the earlier one.
     */
    void setPushTokenCallBack(YYPushToken.IYYPushTokenCallback callback) {
        tokenCallback = callback;
    }
}
