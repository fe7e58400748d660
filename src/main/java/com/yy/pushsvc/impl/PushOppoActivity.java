/*
 * Invisible activity for notification clicks coming through a vendor push SDK. Work starts in
 * onResume, not onCreate. If the device does not support that SDK's push, the activity just
 * finishes. Otherwise handleOnCreate runs on PushThreadPool, reads the msgid, pushid and payload
 * extras into JSON, and either dispatches a click event in the main process or forwards the JSON
 * bytes to AppWakeupActivity in a new task.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.keeplive.activity.AppWakeupActivity;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushOppoActivity extends Activity {
    private static final String TAG = "PushOppoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: PushOppoActivity startActivity");
        setVisible(false);
    }

    private void handleOnCreate() {
        try {
            PushLog.log(TAG, ".handleOnCreate:StartPushOppoActivity");
            PushReporter.getInstance().init(getApplicationContext());
            parseIntent(getIntent());
            finish();
        } catch (Throwable e) {
            PushLog.log(TAG, ".handleOnCreate:" + StringUtil.exception2String(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the support check and the parsing repeat each time the activity
        // returns to the foreground.
        if (!isOppo(this)) {
            Log.i(TAG, "onResume: PushOppoActivity is not oppo");
            finish();
            return;
        }
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleOnCreate();
            }
        });
    }

    /**
     * 是否是oppo
     *
     * @param context 上下文
     * @return true if support, false if not support
     */
    private boolean isOppo(Context context) {
        try {
            // The SDK is initialised only when it has no register ID yet, before asking whether
            // push is supported; any throw counts as unsupported.
            if (TextUtils.isEmpty(HeytapPushManager.getRegisterID())) {
                HeytapPushManager.init(this, true);
            }
            return HeytapPushManager.isSupportPush(context);
        } catch (Throwable ingored) {
        }
        return false;
    }

    private void parseIntent(Intent intent) {
        // Missing ids default to 0; a present non-numeric one throws, and handleOnCreate logs it.
        long msgid = intent.hasExtra("msgid") ? Long.parseLong(intent.getStringExtra("msgid")) : 0;
        // The payload extra is passed through as-is, with no decoding.
        String payload = intent.hasExtra("payload") ? intent.getStringExtra("payload") : "";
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
        // In any other process the click goes to AppWakeupActivity as JSON bytes together with the
        // channel tag.
        if (AppPackageUtil.isMainProcess(getApplicationContext())) {
            PushMsgDispatcher.getInstance().dispatcherNotification(getApplicationContext(), "ClickedNotificationMsgID", "OPPO", reportJo);
        } else {
            Intent intent1 = new Intent(PushOppoActivity.this, AppWakeupActivity.class);
            intent1.putExtra("KEY_CLICK_PARMAS", reportJo.toString().getBytes());
            intent1.putExtra("KEY_FROM_CHANNEL", "OPPO");
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        }
    }
}
