/*
 * Activity opened from a notification click. onCreate passes a click broadcast type, with the
 * intent's payload, msgid and channel, to the overridable onNotificationClicked. onResume finishes
 * the activity right away, so it shows no screen of its own, and errors from reading the intent or
 * from the hook are logged, not thrown.
 */
package com.yy.pushsvc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Arrays;

import org.json.JSONException;

public class YYPushMsgService extends Activity {
    private static final String TAG = "YYPushMsgService";

    /**
     * Same click types as the broadcast receiver; any other type is ignored.
     */
    private static final String[] CLICK_TYPES = new String[]{"PushMsgClick", "ClickedNotificationMsgID", "ClickedFakeNotification"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushLog.log("YYPushMsgService onClick");
        final Context me = YYPushMsgService.this.getBaseContext();

        try {
            if( null == getIntent() ) {
                PushLog.log("YYPushMsgService onClick has been prevented ");
                return ;
            }
            // A missing or empty type ends onCreate with nothing done; onResume still closes the
            // activity.
            String type = getIntent().getStringExtra("PushBroadcastType");
            if (StringUtil.isNullOrEmpty(type)) {
                return ;
            }

            try {
                PushLog.log(TAG, ".handleBrocast PUSH_BROADCAST_TYPE:%s", type);
                byte[] payload = getIntent().getByteArrayExtra("payload");
                long msgid = getIntent().getLongExtra("MsgID", 0);
                int channel = getIntent().getIntExtra("ChannelType", 0);

                if( Arrays.asList(CLICK_TYPES).contains(type) ) {
                    onNotificationClicked(msgid, payload, me, channel);
                }
            }catch (Throwable t) {
                PushLog.log(TAG, ".handleBrocast PUSH_BROADCAST_TYPE:%s " + Log.getStackTraceString(t), "" + type);
            }
        } catch (Throwable t) {
            PushLog.log(TAG, ".handleBrocast exception:" + Log.getStackTraceString(t));
        }
    }

    /**
     * Finishing on every resume means the activity never stays on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        finish();
    }

    /**
     * 点击通知回调函数
     *
     * @param msgID        消息ID
     * @param msgBody      消息体
     * @param context      上下文
     * @param channel      接收消息的channel
     */
    public void onNotificationClicked(long msgID, byte[] msgBody, Context context, int channel) throws JSONException {
    }
}
