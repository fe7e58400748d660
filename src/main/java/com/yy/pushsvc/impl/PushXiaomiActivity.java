/*
 * Handles notification clicks delivered as a serialized push message in the key_message extra,
 * from both onCreate and onNewIntent. handleClick parses the message content as JSON and pulls
 * msgid, pushid and payload from it as strings. It dispatches them to PushMsgDispatcher under its
 * channel tag and then finishes the activity.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PushXiaomiActivity extends Activity {
    private static final String TAG = "PushXiaomiActivity";

    public void handleClick(Intent intent) {
        // Without the key_message extra it returns before the try block, so nothing is dispatched
        // and finish is not called here.
        if (intent == null || !intent.hasExtra("key_message")) {
            return;
        }
        final MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        // The message's own id is only logged; the dispatched msgid comes from the content JSON.
        final String msgid = message.getMessageId();
        final String content = message.getContent();
        PushLog.log(TAG, ".handleClick: msgid=" + msgid + ", content=" + content);
        try {
            final JSONObject contentJson = new JSONObject(content);
            final String payloadstr = contentJson.optString("payload", "");
            HashMap<String, String> payload = new HashMap<String, String>() {
                {
                    // Missing keys default to the string "0" for the ids and to "" for payload.
                    // Content that is not JSON throws into the catch, and nothing is dispatched.
                    put("msgid", contentJson.optString("msgid", "0"));
                    put("pushid", contentJson.optString("pushid", "0"));
                    put("payload", payloadstr);
                }
            };
            PushMsgDispatcher.getInstance().dispatcherNotification(this, "ClickedNotificationMsgID", "Xiaomi", payload);
        } catch (Exception e) {
            PushLog.log(TAG, ".onNotificationMessageClicked unmarshall failed: " + StringUtil.exception2String(e));
        } finally {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushLog.log(TAG, "onCreate: ");
        handleClick(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushLog.log(TAG, "onNewIntent: ");
        // Uses the new intent directly; without setIntent, getIntent still returns the first one.
        handleClick(intent);
    }
}
