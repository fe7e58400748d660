// Stand-in for the Umeng push channel's registration (an outside push service that cannot be had here): registers nothing.
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.util.PushLog;

public final class RegisterUpush {

    public static void register(Context context, boolean isMainProcess) {
        PushLog.log("RegisterUpush", "Umeng push is not available, isMainProcess=" + isMainProcess);
    }
}
