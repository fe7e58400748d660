/*
 * Passes the app's token callback into YYPushCallBackManager, so the most recent register call
 * wins.
 */
package com.yy.pushsvc;

/** Registers the app's push token callback and names the token callbacks. */
public final class YYPushToken {
    private static final YYPushToken INSTANCE = new YYPushToken();

    public interface IYYPushTokenCallback {
        void onSuccess(String token);

        /**
         * Gets one of UNKNOWN, NETWORK_ERROR or REGISTER_FAILED.
         */
        void onFailed(YYPushKitErrorCodes error);
    }

    public interface IPushTokenDelegate {
        void onRegister(String type, String token);
    }

    public static YYPushToken getInstance() {
        return INSTANCE;
    }

    /**
     * Passing null clears the stored callback, since the setter assigns without checking.
     */
    public void register(IYYPushTokenCallback callback) {
        YYPushCallBackManager.getInstance().setPushTokenCallBack(callback);
    }
}
