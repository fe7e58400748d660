package com.yy.pushsvc.keeplive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONObject;

/**
 * Started by a vendor channel's click page that runs outside the app's main process: wakes the app and hands the
 * click (KEY_CLICK_PARMAS, the click's JSON as bytes, from the channel KEY_FROM_CHANNEL) to the dispatcher there.
 */
public class AppWakeupActivity extends Activity {
    private static final String TAG = "AppWakeupActivity";

    private void handleClick(Intent intent) {
        byte[] params = intent == null ? null : intent.getByteArrayExtra("KEY_CLICK_PARMAS");
        String channel = intent == null ? null : intent.getStringExtra("KEY_FROM_CHANNEL");
        PushLog.log(TAG, ".handleClick channel:" + channel);
        if (params == null || StringUtil.isNullOrEmpty(channel)) {
            return;
        }
        try {
            PushMsgDispatcher.getInstance().dispatcherNotification(getApplicationContext(), "ClickedNotificationMsgID", channel, new JSONObject(new String(params)));
        } catch (Throwable e) {
            PushLog.log(TAG, ".handleClick " + StringUtil.exception2String(e));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        handleClick(getIntent());
        finish();
    }
}
