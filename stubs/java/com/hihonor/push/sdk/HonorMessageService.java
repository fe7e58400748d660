// Stand-in for the phone maker's push service SDK (outside service, not on this device): Honor push's message
// service. The system's push service starts the app's declared service (action MESSAGING_EVENT) with extra
// "push_token" (a new token) or "msg_id" and "data" (a pass-through message).
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    public static final String ACTION = "com.hihonor.push.action.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("push_token")) {
            onNewToken(intent.getStringExtra("push_token"));
        } else if (intent != null && intent.hasExtra("data")) {
            onMessageReceived(new HonorPushDataMsg(intent.getLongExtra("msg_id", 0), intent.getStringExtra("data")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
