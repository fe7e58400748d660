// Stand-in for the Meizu push channel's registration (the phone maker's push service SDK, not on this device).
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.util.PushLog;

public class RegisterMeizu {

    public void register(Context context) {
        PushLog.log("RegisterMeizu", "Meizu push is not available");
    }
}
