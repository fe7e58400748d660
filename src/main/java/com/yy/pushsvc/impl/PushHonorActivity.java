/*
 * Invisible activity that handles a notification click. It reads msgid, pushid and a Base64 body
 * from the intent extras and packs them into JSON. In the main process it dispatches a click event
 * directly; otherwise it forwards the JSON as bytes to AppWakeupActivity in a new task. It
 * finishes after each intent, whether parsing succeeded or not.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.keeplive.activity.AppWakeupActivity;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHonorActivity extends Activity {
    private static final String TAG = "PushHonorActivity";

    private void handleOnCreate(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                parseIntent(intent);
            } catch (Throwable e) {
                PushLog.log(TAG, ".handleOnCreate " + e);
            }
        }
        // Finish runs even when the intent has no extras or parsing throws, so the activity does
        // not stay open.
        finish();
    }

    private void parseIntent(Intent intent) {
        // A missing extra defaults to 0, but a present value that is not numeric makes parseLong
        // throw; handleOnCreate catches and logs it, and nothing is dispatched.
        long msgid = intent.hasExtra("msgid") ? Long.parseLong(intent.getStringExtra("msgid")) : 0;
        String payload = intent.hasExtra("body") ? intent.getStringExtra("body") : "";
        if (payload != null && !StringUtil.isNullOrEmpty(payload)) {
            // The body is Base64-decoded into a string with the platform default charset; an
            // absent or empty body becomes an empty payload.
            payload = new String(Base64.decode(payload, Base64.DEFAULT));
        } else {
            payload = "";
        }
        long pushid = intent.hasExtra("pushid") ? Long.parseLong(intent.getStringExtra("pushid")) : 0;
        PushLog.log(TAG, ".parseIntent, msgid:" + msgid + ",pushid=" + pushid + ", payload:" + payload);
        JSONObject reportJo = new JSONObject();
        try {
            reportJo.put("msgid", msgid);
            reportJo.put("pushid", pushid);
            reportJo.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the main process the dispatcher is not called here; the wakeup activity receives
        // the JSON bytes and the channel tag instead.
        if (AppPackageUtil.isMainProcess(getApplicationContext())) {
            PushMsgDispatcher.getInstance().dispatcherNotification(getApplicationContext(), "ClickedNotificationMsgID", "HONOR", reportJo);
        } else {
            Intent intent1 = new Intent(PushHonorActivity.this, AppWakeupActivity.class);
            intent1.putExtra("KEY_CLICK_PARMAS", reportJo.toString().getBytes());
            intent1.putExtra("KEY_FROM_CHANNEL", "HONOR");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        handleOnCreate(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest click when a running instance is
        // reused.
        setIntent(intent);
        handleOnCreate(getIntent());
    }
}
