/*
 * A click handler for pop-up views. It gathers msgId, pushId, channel and payload, reports the
 * click, broadcasts the click to the app's own package, and finishes the host
 * NotificationActivity. One constructor takes an entity and a jumpType and reads the entity's
 * fields. The other reads a JSON "skiplink" extra from the intent, which is handled the same way
 * whether it was built as an activity or a broadcast jump.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class ScreenClickListener implements View.OnClickListener {
    private static final String TAG = "ScreenClickListener";
    private Context context;
    /**
     * Only jump_act and jump_broadcast get their own branches; any other jumpType reads from the
     * entity.
     */
    public static final int jump_act = 0x01;
    public static final int jump_broadcast = 0x02;
    public static final int jump_YYPushMsgDispacher = 0x03;
    private int jumpType;
    private NotificationEntity entity;
    private Intent intent;

    public ScreenClickListener(Context context, int jumpType, NotificationEntity entity) {
        this.context = context;
        this.jumpType = jumpType;
        this.entity = entity;
    }

    public ScreenClickListener(Context context, boolean isAct, Intent intent) {
        this.context = context;
        this.jumpType = isAct ? jump_act : jump_broadcast;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        try {
            // Defaults when there is no data are msgId 0, empty pushId and payload, and channel
            // "upush". The entity branch never changes the channel.
            long msgId = 0;
            String pushId = "";
            String channelType = "upush";
            String payload = "";
            if (jumpType == jump_act) {
                if (intent != null && intent.hasExtra("skiplink")) {
                    // Missing keys fall back to payload "", msgId 0 and channelType "yypush", and
                    // pushId becomes "". Example: {"msgId":7} gives msgId 7, empty pushId, and
                    // "yypush".
                    JSONObject json = new JSONObject(intent.getStringExtra("skiplink"));
                    payload = json.optString("payload", "");
                    pushId = json.optString("pushId");
                    msgId = json.optLong("msgId", 0);
                    channelType = json.optString("channelType", "yypush");
                }
            } else if (jumpType == jump_broadcast) {
                if (intent != null && intent.hasExtra("skiplink")) {
                    JSONObject json = new JSONObject(intent.getStringExtra("skiplink"));
                    payload = json.optString("payload", "");
                    pushId = json.optString("pushId");
                    msgId = json.optLong("msgId", 0);
                    channelType = json.optString("channelType", "yypush");
                }
            } else {
                if (entity != null) {
                    payload = entity.payload;
                    msgId = entity.msgId;
                    pushId = entity.pushId;
                }
            }
            reportClick(msgId, pushId, channelType);

            PushLog.inst();
            PushLog.log(TAG, ",onClick(),payload=" + payload + ",msgId=" + msgId + ",pushID=" + pushId);
            // getBytes uses the platform default charset. A null entity payload throws here; the
            // catch logs it after the click has been reported, and no broadcast or finish happens.
            sendBroad(msgId, payload.getBytes(), channelType, context);
            // Only a NotificationActivity host is closed; any other context is left open.
            if (context instanceof NotificationActivity) {
                NotificationActivity activity = (NotificationActivity) context;
                if (null != activity && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ",onClick(),erro=" + e.toString());
        }
    }

    private void reportClick(long msgId, String pushId, String channelType) {
        Property property = new Property();
        property.putString("msgid", msgId + "");
        property.putString("pushid", pushId + "");
        PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushFackNotificationClicked", channelType, property);
    }

    /**
     * The action string comes from the app key. setPackage limits delivery to this app's package,
     * and receivers read the extras under the keys PushBroadcastType, payload, MsgID and
     * ChannelType.
     */
    private void sendBroad(long msgId, byte[] payload, String channel, Context context) {
        //通知被点击
        String key = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
        Intent intent = new Intent(key);
        intent.putExtra("PushBroadcastType", "ClickedFakeNotification");
        intent.putExtra("payload", payload);
        intent.putExtra("MsgID", msgId);
        intent.putExtra("ChannelType", channel);
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(intent);
    }

}
