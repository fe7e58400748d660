// Stand-in for the Umeng push channel's registration (an outside push service that cannot be had here). With the system
// property stubs.umeng.server set (the base URL of the channel's server, stubs.push.PushServer on this machine), it
// registers this device there, hands the device token to the push SDK as Umeng's register callback does, and pulls the
// messages sent to that token, handing each to the SDK's Umeng message handler. Without the setting it registers nothing.
package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.thirdparty.PushUmengNotificationHandler;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;

public final class RegisterUpush {
    private static Thread channel;

    public static synchronized void register(Context context, boolean isMainProcess) {
        final String server = System.getProperty("stubs.umeng.server");
        if (server == null) {
            PushLog.log("RegisterUpush", "Umeng push is not available, isMainProcess=" + isMainProcess);
            return;
        }
        if (channel != null) {
            return;
        }
        final Context app = context.getApplicationContext();
        channel = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = get(server + "/register?app=" + app.getPackageName());
                    PushTokenStateCheck.getInstance().addRegisterTokenState("Umeng", true, "200", "onSuccess:" + token, CommonHelper.UMENG_TOKEN_SUCCESS);
                    PushTokenDispatcher.getInstance().dispatcherToken(app, "Umeng", token);
                    while (true) {
                        JSONArray messages = new JSONArray(get(server + "/pull?token=" + token));
                        for (int i = 0; i < messages.length(); i++) {
                            PushUmengNotificationHandler.dealWithCustomMessage(app, messages.getJSONObject(i));
                        }
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    PushLog.log("RegisterUpush", "Umeng channel failed: " + e);
                    synchronized (RegisterUpush.class) {
                        channel = null;
                    }
                }
            }
        }, "Umeng-channel");
        channel.setDaemon(true);
        channel.start();
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return StringUtil.inStream2String(in);
        }
    }
}
