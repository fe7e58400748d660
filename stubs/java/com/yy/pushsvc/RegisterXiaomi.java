// Stand-in for the Xiaomi push channel's registration (the phone maker's push service SDK, not on this device).
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.util.PushLog;

public class RegisterXiaomi {

    public void register(Context context) {
        PushLog.log("RegisterXiaomi", "Xiaomi push is not available");
    }
}
