// Stand-in for the phone maker's push service SDK (outside service, not on this device): Oppo (HeyTap) push, which a
// phone of the maker (Build.MANUFACTURER "OPPO") supports; registering fails on every phone.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static String getRegisterID() {
        return null;
    }

    public static boolean isSupportPush(Context context) {
        return "OPPO".equals(Build.MANUFACTURER);
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onError(-1, "HeyTap push is not available", context.getPackageName(), "");
    }

    public static void requestNotificationPermission() {
    }
}
