// Stand-in for the phone maker's push service SDK (outside service, not on this device): vivo push's receiver. The
// system's push service hands the app's declared receiver a broadcast (action RECEIVE) with extra "reg_id" (the
// device's registration id) or "notification_message" (a tapped notification, UPSNotificationMessage).
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("reg_id")) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if (intent.hasExtra("notification_message")) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) intent.getSerializableExtra("notification_message"));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
