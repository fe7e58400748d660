// Stand-in for the Umeng push channel's notification handler (an outside push service that cannot be had here).
package com.yy.pushsvc.thirdparty;

import android.content.Context;

public final class PushUmengNotificationHandler {

    public static void register(Context context) {
    }
}
