/*
 * Turns incoming push messages and notification events, given as JSON text, a JSONObject or a
 * string map, into an Intent for the host app's own package. It then records the message state in
 * the push database and reports an event. Each path reads msgid and pushid, which are 0 when
 * absent, and adds pushid to the payload. It then puts the payload bytes, ids, a channel mask and
 * transType as extras. A click can start an activity instead of sending a broadcast, and plain
 * messages are first filtered for duplicates and feedback events.
 */
package com.yy.pushsvc.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushext.FeedbackHandleProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushMsgDispatcher {
    private static final String TAG = "PushMsgDispatcher";
    private static final PushMsgDispatcher ourInstance = new PushMsgDispatcher();

    private PushMsgDispatcher() {
    }

    /**
     * Adds pushId to the payload JSON under both "pushid" and "pushId", so receivers reading
     * either spelling get it. For example, {"a":1} with pushId 7 becomes
     * {"a":1,"pushid":7,"pushId":7}. If the payload does not parse as
     * JSON, the original text is passed on instead and the dispatch continues.
     */
    private String addToPayload(String payload, long pushId) {
        String result;
        try {
            // new JSONObject throws for text that is not a JSON object, which sends control to the
            // fallback below.
            JSONObject json = new JSONObject(payload);
            json.put("pushid", pushId);
            json.put("pushId", pushId);
            result = json.toString();
        } catch (Throwable e) {
            try {
                PushLog.log("NotificationDispatcher," + e.toString());
            } catch (Throwable logError) {
                StringEscapeUtils.unescapeJava(payload);
                throw logError;
            }
            // The fallback returns the payload with Java escape sequences undone, so a literal
            // backslash followed by n becomes a newline; it equals the raw text only when there
            // are no escapes.
            return StringEscapeUtils.unescapeJava(payload);
        }
        return result;
    }

    /**
     * Prefers the database held by PushMgr and falls back to PushDBHelper.getInstance when PushMgr
     * has none; every record and duplicate check below goes through here.
     */
    private PushDBHelper getDBHelper(Context context) {
        PushDBHelper db = PushMgr.getInstace().getDB();
        return db == null ? PushDBHelper.getInstance(context) : db;
    }

    public static PushMsgDispatcher getInstance() {
        return ourInstance;
    }

    /**
     * Returns false without recording or reporting anything when msg is not valid JSON; otherwise
     * it returns the JSONObject overload's result.
     */
    public boolean dispactherMsg(Context context, String msgType, String msg) {
        try {
            return dispactherMsg(context, msgType, new JSONObject(msg));
        } catch (JSONException e) {
            PushLog.log("dispatcher msg (" + msg + ") error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Only this string entry point is synchronized, so direct calls to the JSONObject or Map
     * overloads are not serialized with it; malformed JSON is logged and dropped with no record or
     * report.
     */
    public synchronized void dispatcherNotification(Context context, String broadcastType, String channelType, String msg) {
        try {
            dispatcherNotification(context, broadcastType, channelType, new JSONObject(msg));
        } catch (JSONException e) {
            PushLog.log("dispatcher notification (" + msg + ") error: " + StringUtil.exception2String(e));
        }
    }

    public void dispatcherNotification(final Context context, final String broadcastType, final String channelType, JSONObject msg) {
        try {
            long msgId = msg.optLong("msgid", 0L);
            long pushId = msg.optLong("pushid", 0L);
            String payload = msg.optString("payload");
            PushLog.log(TAG, ".dispatcherNotification from json msgid=" + msgId + ", broadcast type = " + broadcastType + ", channeltype = " + channelType + ", pushid = " + pushId + ", payload = " + payload);
            // The intent is built and sent only when this payload check passes; the database
            // record and report below run either way.
            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                String appKeyStringByAppID = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
                Uri uri = CommonHelper.getUri();
                // Unlike dispactherMsg, the notification intent carries CommonHelper's data Uri as
                // well as the app-key action, and setPackage keeps delivery inside this app.
                final Intent intent = new Intent(appKeyStringByAppID, uri);
                intent.setPackage(context.getApplicationContext().getPackageName());
                StringBuilder sb = new StringBuilder();
                sb.append(".dispatcherNotification ");
                // Flag 1 is Intent.URI_INTENT_SCHEME, so the log shows the intent as an intent:
                // URI.
                sb.append(intent.toUri(1));
                PushLog.log(TAG, sb.toString());
                String fullPayload = addToPayload(payload, pushId);
                intent.putExtra("PushBroadcastType", broadcastType);
                // The payload travels as bytes in the platform default charset, so receivers must
                // decode it the same way.
                intent.putExtra("payload", fullPayload.getBytes());
                intent.putExtra("MsgID", msgId);
                intent.putExtra("PushID", pushId);
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(channelType));
                intent.putExtra("transType", msg.optInt("transType", 0));
                // An activity is started only when broadcastType is exactly
                // ClickedNotificationMsgID and getOptClickFromSvc is on; all other cases
                // broadcast. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
                if ("ClickedNotificationMsgID".equals(broadcastType) && CommonHelper.getOptClickFromSvc(context)) {
                    PushLog.log(TAG, ".dispatcherNotification send service...");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    PushLog.log(TAG, ".dispatcherNotification send Broadcast...");
                    context.sendBroadcast(intent);
                }
            }
            // Any broadcastType other than NotificationArrived counts as a click:
            // NotificationArrived gives PushNotificationArrived with state 2, and
            // ClickedNotificationMsgID gives PushNotificationClicked with state 4. A null
            // broadcastType throws here after the intent has gone out, so nothing is recorded.
            String event = broadcastType.equals("NotificationArrived") ? "PushNotificationArrived" : "PushNotificationClicked";
            long state = broadcastType.equals("NotificationArrived") ? 2L : 4L;
            getDBHelper(context).recordNotification(channelType, state, pushId, msgId);
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushId));
            // Reports, as the text true or false, whether the app may show notifications at this
            // moment.
            property.putString("NotificationPermission", String.valueOf(NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), event, channelType, property);
        } catch (Exception e) {
            PushLog.log("dispatcher msg (" + msg.toString() + ") error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Returns true once the record and report steps are reached, even if the payload check skipped
     * the broadcast. It returns false for a duplicate, a feedback event or a failure.
     */
    public boolean dispactherMsg(Context context, String msgType, JSONObject msg) {
        try {
            long msgId = msg.optLong("msgid", 0L);
            String payload = msg.optString("payload");
            long pushId = msg.optLong("pushid", 0L);
            String defaultTitle = msg.optString("defaultTitle");
            String defaultText = msg.optString("defaultText");
            PushLog.log(TAG, ".dispactherMsg from json msgid=" + msgId + ", msgtype = " + msgType + ", pushid = " + pushId);
            // The duplicate check by msgid comes first, so a repeated message is never broadcast,
            // recorded or reported.
            if (getDBHelper(context).isDuplicateMsg(msgId)) {
                PushLog.log(TAG, ".dispactherMsg isDuplicateMsg msgid=" + msgId);
                return false;
            }
            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                try {
                    // A payload whose JSON has a non-empty midsDispatchEvent goes to
                    // FeedbackHandleProxy and ends here with false, skipping everything after it.
                    // A payload that is not JSON only logs and then falls through.
                    String dispatchEvent = new JSONObject(payload).optString("midsDispatchEvent");
                    if (!StringUtil.isNullOrEmpty(dispatchEvent)) {
                        FeedbackHandleProxy.Instance.handleMsg(dispatchEvent);
                        return false;
                    }
                } catch (Throwable e) {
                    PushLog.log(TAG, ".dispactherMsg midsDispatchEvent failed");
                }
            }
            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                // The message intent has no data Uri and no PushBroadcastType, but it carries
                // defaultTitle and defaultText, which are empty when absent.
                Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));
                intent.setPackage(context.getApplicationContext().getPackageName());
                StringBuilder sb = new StringBuilder();
                sb.append(".dispactherMsg ");
                sb.append(intent.toUri(1));
                PushLog.log(TAG, sb.toString());
                intent.putExtra("payload", addToPayload(payload, pushId).getBytes());
                intent.putExtra("PushID", pushId);
                intent.putExtra("MsgID", msgId);
                intent.putExtra("defaultTitle", defaultTitle);
                intent.putExtra("defaultText", defaultText);
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(msgType));
                // optInt without a default yields 0 when transType is missing or not numeric.
                intent.putExtra("transType", msg.optInt("transType"));
                context.sendBroadcast(intent);
            }
            // Messages are recorded with state 2, the same as an arrived notification, with
            // msgType as the channel.
            getDBHelper(context).recordNotification(msgType, 2L, pushId, msgId);
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushId));
            property.putString("NotificationPermission", String.valueOf(NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushMessageArrived", msgType, property);
            return true;
        } catch (Exception e) {
            PushLog.log("dispatcher msg (" + msg.toString() + ") error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Map variant: ids are parsed from text, so a non-numeric or null value throws, is caught
     * below, and nothing is sent, recorded or reported. Unlike the JSON variant, transType is
     * always 0 and the report omits NotificationPermission.
     */
    public void dispatcherNotification(final Context context, final String broadcastType, final String channelType, Map<String, String> map) {
        long msgId;
        long pushId;
        try {
            if (map.containsKey("msgid")) {
                msgId = Long.parseLong(map.get("msgid"));
            } else {
                msgId = 0;
            }
            if (map.containsKey("pushid")) {
                pushId = Long.parseLong(map.get("pushid"));
            } else {
                pushId = 0;
            }
            // pushid is added before the check and log, so both see the augmented text; a missing
            // payload key passes an empty string in.
            String payload = addToPayload(map.containsKey("payload") ? map.get("payload") : "", pushId);
            PushLog.log(TAG, ".dispatcherNotification from Map msgid=" + msgId + " broadcast type = " + broadcastType + ", channeltype = " + channelType + ", pushid = " + pushId + ", payload = " + payload);
            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                String appKeyStringByAppID = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
                Uri uri = CommonHelper.getUri();
                final Intent intent = new Intent(appKeyStringByAppID, uri);
                intent.setPackage(context.getApplicationContext().getPackageName());
                PushLog.log(TAG, ".dispatcherNotification " + intent.toUri(1));
                String fullPayload = payload;
                intent.putExtra("PushBroadcastType", broadcastType);
                intent.putExtra("payload", fullPayload.getBytes());
                intent.putExtra("MsgID", msgId);
                intent.putExtra("PushID", pushId);
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(channelType));
                intent.putExtra("transType", 0);
                if ("ClickedNotificationMsgID".equals(broadcastType) && CommonHelper.getOptClickFromSvc(context)) {
                    PushLog.log(TAG, ".dispatcherNotification send service...");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    PushLog.log(TAG, ".dispatcherNotification send Broadcast...");
                    context.sendBroadcast(intent);
                }
            }
            String event = broadcastType.equals("NotificationArrived") ? "PushNotificationArrived" : "PushNotificationClicked";
            long state = broadcastType.equals("NotificationArrived") ? 2L : 4L;
            getDBHelper(context).recordNotification(channelType, state, pushId, msgId);
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushId));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), event, channelType, property);
        } catch (Throwable e) {
            PushLog.log("NotificationDispatcher,dispatcherNotification ,erro =" + e);
        }
    }
}
