/*
 * Activity that passes a notification click straight to PushMsgDispatcher under its channel tag,
 * as a map of the raw msgid, pushid and payload extras, then finishes.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;

public class PushVivoActivity extends Activity {
    private static final String TAG = "PushVivoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent it returns early, and nothing is dispatched.
        if (intent == null) {
            return;
        }
        final String msgid = getIntent().getStringExtra("msgid");
        final String pushid = intent.getStringExtra("pushid");
        final String payload = intent.getStringExtra("payload");
        PushLog.log(TAG, ".onCreate: msgid=" + msgid + ",\npushid=" + pushid + ",\n");
        try {
            // Values stay strings and are null when an extra is absent; no number parsing happens
            // here.
            HashMap<String, String> content = new HashMap<String, String>() {
                {
                    put("msgid", msgid);
                    put("pushid", pushid);
                    put("payload", payload);
                }
            };
            PushMsgDispatcher.getInstance().dispatcherNotification(this, "ClickedNotificationMsgID", "vivo", content);
        } catch (Exception e) {
            PushLog.log(TAG, ".onNotificationMessageClicked unmarshall failed: " + StringUtil.exception2String(e));
        } finally {
            // finally makes the activity close whether dispatch succeeded or threw.
            finish();
        }
    }
}
