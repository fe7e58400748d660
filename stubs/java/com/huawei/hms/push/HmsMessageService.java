// Stand-in for the phone maker's push service SDK (outside service, not on this device): Huawei push's message
// service. The system's push service starts the app's declared service (action MESSAGING_EVENT) with extra
// "message_type": "new_token" (extra "device_token"), "received_message" (the message's fields, see RemoteMessage)
// or "token_error" (extra "error").
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent == null ? null : intent.getStringExtra("message_type");
        if ("new_token".equals(type)) {
            onNewToken(intent.getStringExtra("device_token"));
        } else if ("received_message".equals(type)) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if ("token_error".equals(type)) {
            onTokenError(new Exception(intent.getStringExtra("error")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
    }
}
