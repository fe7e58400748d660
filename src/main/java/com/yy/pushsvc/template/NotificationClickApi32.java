/*
 * Provides a no-UI Activity that a notification tap opens. It takes the launching intent, calls
 * finish() at once, and parses the intent on the push thread pool using the application context. A
 * "skiplink" extra cancels the tapped notification and then dispatches a "PushMsgClick" event with
 * msgid, pushid and payload. Otherwise, a "umengMsg" extra dispatches the "body.custom" object as
 * a "ClickedNotificationMsgID" event on the "Umeng" channel.
 */
package com.yy.pushsvc.template;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.util.PushLog;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationClickApi32 extends Activity {

    private static final String TAG = "NotificationClickApi32";

    private void handleReceive(Context context, Intent intent) {
        try {

            // "skiplink" is checked first, so an intent carrying both extras follows only this
            // branch.
            if (intent.hasExtra("skiplink")) {
                // removeNotification parses the link on its own and catches its own errors, so the
                // click is still dispatched when notificationId is missing.
                removeNotification(context, intent);
                String skipLink = intent.getStringExtra("skiplink");
                PushLog.log(TAG, "- onReceive: skiplink=" + skipLink);
                final JSONObject jSkipLink = new JSONObject(skipLink);
                // Missing fields take defaults. For example, {"msgId":5,"pushId":"p"} gives msgid
                // "5", pushid "p", payload "" and channel "yypush".
                final long msgID = jSkipLink.optLong("msgId", 0);
                final String pushID = jSkipLink.optString("pushId");
                final String channelType = jSkipLink.optString("channelType", "yypush");
                final String matchValue = jSkipLink.optString("payload", "");
                jSkipLink.optString("layout");
                // The map is built with an anonymous HashMap subclass and an instance initializer,
                // so each put runs during construction.
                HashMap<String, String> map = new HashMap<String, String>() {{
                    put("msgid", String.valueOf(msgID));
                    put("pushid", pushID);
                    put("payload", matchValue);
                }};
                PushMsgDispatcher.getInstance().dispatcherNotification(context.getApplicationContext(), "PushMsgClick", channelType, map);
            } else if (intent.hasExtra("umengMsg")) {
                String umengMsg = intent.getStringExtra("umengMsg");
                JSONObject jsonObject = new JSONObject(umengMsg);
                JSONObject body = jsonObject.optJSONObject("body");
                // If "body" is absent, optJSONObject returns null, and the next call throws. The
                // catch below logs it, and nothing is dispatched.
                JSONObject umengJson = body.optJSONObject("custom");
                PushMsgDispatcher.getInstance().dispatcherNotification(context.getApplicationContext(), "ClickedNotificationMsgID", "Umeng", umengJson);
            }

        } catch (Throwable e) {
            PushLog.log(TAG, CommonUtils2.concatWithThrowable(".onCreate, exception:", e));
        }
    }

    private void removeNotification(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("skiplink")) {
            return;
        }
        String skipLink = intent.getStringExtra("skiplink");
        try {
            JSONObject jSkipLink = new JSONObject(skipLink);
            // getInt throws when notificationId is absent or not numeric. The cancel uses the tag
            // "Default", so it removes only a notification posted with that tag and this id.
            int notificationId = jSkipLink.getInt("notificationId");
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("Default", notificationId);
        } catch (Throwable e) {
            PushLog.log(TAG, CommonUtils2.concatWithThrowable("- removeNotification: ", e));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The intent is read before finish(), and the work runs on the pool with the application
        // context, so it does not depend on this Activity staying alive.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleReceive(getApplicationContext(), intent);
            }
        });
        // Finishing immediately keeps the trampoline from ever showing a window.
        finish();

    }
}
