/*
 * Receives push broadcasts and runs each intent through several handlers in a fixed order inside
 * onReceive. Click and arrival broadcasts are settled first and can end processing. After that
 * come arrival reporting, token delivery, bind and unbind results, and finally message display.
 * Message display skips repeated message IDs using a static list shared by all instances. It then
 * either hands the message to the template manager for interception, possibly after parking it in
 * a delay table, or delivers it directly with an acknowledgement broadcast and a database record.
 * Outcomes reach the public empty hook methods, which a subclass can override because onReceive
 * itself is final.
 */
package com.yy.pushsvc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.base.AppInfo;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.template.TemplateCallback;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.ScreenUtil;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import tv.athena.util.NetworkUtils;

/**
 * Base receiver whose public hooks get message, click, arrival, bind and token events; a subclass
 * cannot override the dispatch in onReceive.
 */
@SuppressLint("LongLogTag")
public class YYPushMsgBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "YYPushMsgBroadcastReceiver";

    /**
     * 已处理的msgid 集合
     */
    private final static List<Long> syncMsgidList = Collections.synchronizedList(new ArrayList<Long>());

    /**
     * Broadcast type values treated as a notification click; any of them makes handleBrocast call
     * onNotificationClicked and end onReceive.
     */
    private static final String[] CLICK_TYPES = new String[]{"PushMsgClick", "ClickedNotificationMsgID", "ClickedFakeNotification"};

    /**
     * Broadcast type values treated as an arrival notice, handled in handleBrocast.
     */
    private static final String[] ARRIVE_TYPES = new String[]{"NotificationArrived"};

    /**
     * Database helper cached lazily by onReceive before any handler runs; isMsgShowDelay reads it
     * directly.
     */
    private PushDBHelper mDb = null;

    /**
     * Returns true when the intent is fully handled and onReceive must stop. A missing or empty
     * PushBroadcastType returns false so the other handlers run; exceptions are logged and
     * whatever value was set so far is returned.
     */
    private boolean handleBrocast(Context context, Intent intent) {
        boolean unNeedNextHandle = false;
        try {
            String type = intent.getStringExtra("PushBroadcastType");
            if (StringUtil.isNullOrEmpty(type)) {
                return unNeedNextHandle;
            }

            try {
                PushLog.log(TAG, ".handleBrocast PUSH_BROADCAST_TYPE:%s", type);
                byte[] payload = intent.getByteArrayExtra("payload");
                long msgid = intent.getLongExtra("MsgID", 0);
                int channel = intent.getIntExtra("ChannelType", 0);

                // The flag is set only after the click hook returns, so if the hook throws, false
                // is returned and onReceive goes on to the other handlers.
                if( Arrays.asList(CLICK_TYPES).contains(type) ) {
                    onNotificationClicked(msgid, payload, context, channel);
                    unNeedNextHandle = true;
                }
                else if ( Arrays.asList(ARRIVE_TYPES).contains(type) ) {
                    // While notifications are enabled this is always false. With notifications
                    // disabled it is true only for channels outside the checkChannelSupport list:
                    // notifications off and channel 3 gives true, so the arrival hook fires and
                    // onReceive stops, while channel 2 gives false and processing continues.
                    unNeedNextHandle = NotificationUtil.isNotificationEnble(context) ? false : !checkChannelSupport(channel);//拒绝推送 第三方通道消息不拦截
                    if( unNeedNextHandle )
                        onNotificationArrived(msgid, payload, context, channel);
                }else{
                    unNeedNextHandle = false;
                    PushLog.log(TAG, "- handleBrocast: UnMatch PUSH_BROADCAST_TYPE " + type);
                }
            }catch (Throwable t) {
                PushLog.log(TAG, ".handleBrocast PUSH_BROADCAST_TYPE:%s " + Log.getStackTraceString(t), "" + type);
            }
        } catch (Throwable t) {
            PushLog.log(TAG, ".handleBrocast exception:" + Log.getStackTraceString(t));
        }finally {
            PushLog.log(TAG,  ".handleBrocast unNeedNextHandle:" + unNeedNextHandle);
        }

        return unNeedNextHandle;
    }

    /**
     * Membership test against a fixed list of channel codes; channel 0, the default when the extra
     * is absent, is in the list.
     */
    private boolean checkChannelSupport(int channel ) {
        return Arrays.asList(new Integer[]{2, 89, 256, 257, 0, 4}).contains(channel);
    }

    /**
     * Returns true when the message should be skipped. A missing or zero MsgID counts as skipped.
     * A known ID is skipped unless isNeedShow is 1, which lets a re-sent message through without
     * adding the ID again; a new ID is recorded and passes.
     */
    private final boolean isExsistMsgid(Intent intent) {
        long msgid = intent.getLongExtra("MsgID", 0);
        if (msgid == 0) {
            PushLog.log(TAG, ".onReceive no push!!");
            return true;
        }

        if (syncMsgidList.contains(msgid)) {
            if(intent.getIntExtra("isNeedShow", 0) == 1) {
                PushLog.log(TAG, ".onReceive needHandle msgid=" + msgid);
                return false;
            }else {
                PushLog.log(TAG, ".onReceive already exsits msgid=" + msgid);
                return true;
            }
        }

        // The list is static and synchronized, so a seen ID stays known across receiver instances
        // within the process.
        syncMsgidList.add(msgid);
        return false;
    }


    /**
     * Empty hooks here and below are for subclasses; this one only logs, and is reached from
     * direct delivery and from template callbacks with toWhere 2.
     */
    public void onPushMessageReceived(long msgID, byte[] msgBody, Context context, int channel ) {
        Log.i("Receiver","onPushMessageReceived:" + msgID);
    }

    public void onNotificationClicked(long msgID, byte[] msgBody, Context context, int channel) throws JSONException{
    }

    /**
     * 是否允许对该消息走拦截展示，默认允许
     */
    public boolean onCanPushMsgIntercept( long msgID, byte[] msgBody, int channel, int transType, Context context) {
        return true;
    }

    /**
     * Called on the main thread when the template manager reports a custom display, or a default
     * display with an unrecognised target.
     */
    public void onPushMsgIntercept( long msgID, byte[] msgBody, int channel, int transType, Context context){

    }


    public void onAppBindRes(int res, String account, Context context){}
    public void onAppUnbindRes(int res, String account, Context context){}

    public void onNotificationArrived(long msgID, byte[] msgBody, Context context, int channel){}

    public void onTokenReceived(String TokenType, byte[] token, boolean isThirdParty, Context context){}

    /**
     * Forwards the RegPushAppRes code (-1 if unreadable) and the account to onAppBindRes; runs for
     * any intent carrying that extra, whatever else it holds.
     */
    private void handleRegPushAppRes(Context context, Intent intent) {
        if (intent.hasExtra("RegPushAppRes")) {
            PushLog.log(TAG, ".onReceive intent contains reg push app res.");
            onAppBindRes(intent.getIntExtra("RegPushAppRes", -1), intent.getStringExtra("account"), context);
        }
    }

    private void handleUnRegPushAppRes(Context context, Intent intent) {
        if (intent.hasExtra("UnregPushAppRes")) {
            PushLog.log(TAG, ".onReceive intent contains unreg push app res.");
            onAppUnbindRes(intent.getIntExtra("UnregPushAppRes", -1), intent.getStringExtra("account"), context);
        }
    }

    /**
     * Acts only when both token_key_v1 and RealTokenType are present. Every token goes to
     * onTokenReceived, flagged third-party unless the type is yypush; a yypush token is also
     * offered to the registered token callback.
     */
    private void handleTokenRes(Context context, Intent intent) {
        if(intent.hasExtra("token_key_v1")) {
            byte[] token = intent.getByteArrayExtra("token_key_v1");
            String tokenType = intent.getStringExtra("RealTokenType");

            if(token == null || tokenType == null) {
                PushLog.log(TAG, ".onReceive invalid token or push type or token type");
                return;
            }

            PushLog.log(TAG, "onReceive token=" + new String(token) + ", tokentype=" + tokenType);
            onTokenReceived(tokenType, token, !tokenType.equals("yypush"), context);//for 3nd party tokens
            if(tokenType.equals("yypush")) {
                // With no callback registered, a failure is reported and the once-only flag stays
                // unset, so a later yypush token can still reach a callback registered afterwards.
                if(YYPushCallBackManager.getInstance().getPushTokenCallBack() == null) {
                    PushLog.log(TAG, ".onReceive, callback token failed!");

                    PushReporter.getInstance().newReportFailEvtToHiido(0L, "YYCallbackEvt", "", "", new String(token));
                    return;
                }

                // The flag is set before onSuccess runs, so an exception from the callback does
                // not leave it unset.
                if(!CommonHelper.getYYTokenCallBackFlag()) {//only callback once
                    CommonHelper.setYYTokenCallBackFlag(true);
                    PushLog.log(TAG, ".onReceive, callback token success");
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(new String(token));

                    PushReporter.getInstance().newReportSucEvtToHiido(0L, "YYCallbackEvt", new String(token));
                }
            }
        }
    }

    /**
     * Returns true when the message is parked for later display instead of shown now. optDelayPush
     * 1 delays while the screen is off, 2 delays while not on Wi-Fi, and any other value never
     * delays; the intent must also have isNeedShow 0 and pass the template delay check. Example:
     * optDelayPush 2 on mobile data, isNeedShow 0, delay check true and an empty delay table
     * stores the message and returns true.
     */
    private final boolean isMsgShowDelay(final Context context, final Intent intent) {
        try {
            int optDelayPush = AppInfo.instance().getOptConfig().optDelayPush;
            int isNeedShowNow = intent.getIntExtra("isNeedShow", 0);
            boolean isScreenOn = ScreenUtil.isScreenOn(context);
            boolean isWifiOn = NetworkUtils.getNetworkTypeCode(context) == NetworkUtils.TYPE_WIFI;

            boolean isShowDelay = optDelayPush == 1 ? !isScreenOn : (optDelayPush == 2 ? !isWifiOn : false);
            boolean isDelayMsg = TemplateManager.getInstance().isDelayMsgCheck(intent);
            PushLog.log(TAG, ".onReceive , optDelayPush=" + optDelayPush + ", isNeedShowNow=" + isNeedShowNow + ", isScreenOn=" + isScreenOn + ", isWifiOn=" + isWifiOn + ", isShowDelay=" + isShowDelay + ", isDelayMsg=" + isDelayMsg);

            if (isShowDelay && isNeedShowNow == 0 && isDelayMsg) {//需要隐藏且支持隔行模板且当前是暗屏或未wifi，中断后面
                //延时队列是否为空
                boolean isEmptyDelay = mDb.isEmptyDelayTable();
                PushLog.log(TAG, ".onReceive isEmptyDelay=" + isEmptyDelay);
                if (isEmptyDelay) {
                    //获取属性
                    final long msgid = intent.getLongExtra("MsgID", 0);
                    final long pushid = intent.getLongExtra("PushID", 0);
                    final int channel = intent.getIntExtra("ChannelType", 0);
                    final byte[] payload = intent.getByteArrayExtra("payload");
                    final int transType = intent.getIntExtra("transType", 0);
                    final String payloadStr = new String(payload);
                    final long curTime = System.currentTimeMillis();

                    // The database write runs on the pool and true is returned without waiting for
                    // it; a zero msgid or empty payload is not stored.
                    PushThreadPool.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (msgid != 0 && !StringUtil.isNullOrEmpty(payloadStr)) {
                                PushDBHelper.PushDelayMsg delay = new PushDBHelper.PushDelayMsg(pushid, msgid, payloadStr, curTime, channel, transType);
                                PushLog.log(TAG, ".savePushDelayMsgToDB " + delay);
                                mDb.savePushDelayMsgToDB(delay);
                                TemplateManager.getInstance().revertWatchTime();
                            }
                        }
                    });

                    return true;
                }
            }
        } catch (Throwable t) {
            PushLog.log(TAG, ".isInteruptByDelay " + Log.getStackTraceString(t));
        }

        return false;
    }

    /**
     * Delivers a message without templates. It needs both payload and ChannelType extras,
     * acknowledges receipt to the push service, calls onPushMessageReceived, then stores the
     * message in the background.
     */
    private final void handlePassThrough(Context context, Intent intent) {
        try {
            if (intent.hasExtra("payload") && intent.hasExtra("ChannelType")) {
                int channel = intent.getIntExtra("ChannelType", 0);
                long msgid = intent.getLongExtra("MsgID", 0);
                byte[] payload = intent.getByteArrayExtra("payload");
                PushLog.log(TAG, "- handlePassThrough: channel=" + channel + ", msgid=" + msgid);
                sendMsgReceivedToPushService(context, msgid);
                onPushMessageReceived(msgid, payload, context, channel);
                // True only for channel 0; passed through to recordMsg as stored with the message.
                boolean isThirdPartyMsgBody = channel == 0;
                recordMsg(context, payload, msgid, isThirdPartyMsgBody);

            } else {
                PushLog.log(TAG,"- handlePassThrough intent params invalide");
            }
        } catch (Throwable t) {
            Log.e(TAG, "handlePassThrough: ", t);
        }
    }

    /**
     * Last step of onReceive. Repeated IDs stop here; otherwise messages that support inner show
     * take the template path and the rest are delivered directly.
     */
    private final void handleOther(Context context, Intent intent) {
        if (isExsistMsgid(intent)) {//重复的消息，不会被再次处理
            return;
        }

        if (isSupportInnerShow(intent, context)) {
            handleIntercept(context, intent);
        }else {
            handlePassThrough(context, intent);
        }
    }

    /**
     * True only when the intent has a payload, the optInnerOnShow option is on, and transType is 1
     * or 2; an error gives false, which sends the message to direct delivery.
     */
    private boolean isSupportInnerShow(Intent intent, Context context) {
        try{
            if( intent == null ||
                    !intent.hasExtra("payload")) {
                return false;
            }

            boolean isInnerShow = AppInfo.instance().getOptConfig().optInnerOnShow;
            List<Integer> supportList = new ArrayList<Integer>(){{
                add(2);
                add(1);
            }};

            int transType = intent.getIntExtra("transType", 0);
            PushLog.log(TAG, "- isSupportInnerShow: t=%d, support=%b", transType, isInnerShow);
            return isInnerShow && supportList.contains(transType);
        }catch (Throwable t) {
            PushLog.log(TAG, "," + "isSupportInnerShow " + ",ERRO= " + t);
            return false;
        }
    }

    /**
     * The delay check runs first, so a parked message gets no wake lock and no hooks now.
     * Otherwise the screen is woken according to the options, and onCanPushMsgIntercept decides
     * between template handling and a dismissal report.
     */
    private void handleIntercept(final Context ctx, final Intent intent) {

        if(isMsgShowDelay(ctx, intent))//延迟展示不走拦截
            return;

        ScreenUtil.acquireWakeLock(ctx, AppInfo.instance().getOptConfig().optScreenOn, AppInfo.instance().getOptConfig().optScreenUnLock);

        final long msgid = intent.getLongExtra("MsgID", 0);
        intent.getLongExtra("PushID", 0);
        final byte[] payload = intent.getByteArrayExtra("payload");
        final int transType = intent.getIntExtra("transType", 0);
        final int channelType = intent.getIntExtra("ChannelType", 0);
        boolean  canIntercept = onCanPushMsgIntercept(msgid, payload, channelType, transType, ctx);
        // The template manager answers through this callback; both methods post the hook call to
        // the main thread with zero delay.
        TemplateCallback callback = new TemplateCallback() {

            @Override
            public void onSendDefault(final int toWhere) {
                PushLog.log(TAG, "- onSendDefault: msgid=" + msgid + ",channel=" + channelType + ",transType=" + transType + ", toWhere=" + toWhere);

                PushThreadPool.getPool().executeOnMain(new Runnable() {
                    @Override
                    public void run() {

                        // toWhere 1 fires the arrival hook, 2 fires the message hook, and any
                        // other value falls back to onPushMsgIntercept.
                        switch (toWhere) {
                            case 1:
                                YYPushMsgBroadcastReceiver.this.onNotificationArrived(msgid, payload, ctx, channelType);
                                break;

                            case 2: {
                                YYPushMsgBroadcastReceiver.this.onPushMessageReceived(msgid, payload, ctx, channelType);
                                break;
                            }

                            default:
                                YYPushMsgBroadcastReceiver.this.onPushMsgIntercept(msgid, payload, channelType, transType, ctx);
                                break;
                        }

                    }
                }, 0);
            }

            @Override
            public void onSendCustom() {
                PushLog.log(TAG, "- onSendCustom: msgid=" + msgid + ",channel=" + channelType + ",transType=" + transType );
                PushThreadPool.getPool().executeOnMain(new Runnable() {
                    @Override
                    public void run() {
                        YYPushMsgBroadcastReceiver.this.onPushMsgIntercept(msgid, payload, channelType, transType, ctx);
                    }
                }, 0);

            }
        };
        if (canIntercept) {
            TemplateManager.getInstance().templateNotificationIntercept(ctx, intent, callback);
        } else {
            reportPushDismiss(ctx, intent);
        }
    }

    /**
     * Sends a PushNotificationDismiss event with msgid, pushid and canIntercept=false after
     * onCanPushMsgIntercept refused; the channel mask is converted with
     * ThirdPartyPushType.maskToChannel.
     */
    private void reportPushDismiss(Context context, Intent intent) {
        try {
            long msgid = intent.getLongExtra("MsgID", 0);
            long pushid = intent.getLongExtra("PushID", 0);
            intent.getByteArrayExtra("payload");
            int transType = intent.getIntExtra("transType", 0);
            int channelType = intent.getIntExtra("ChannelType", 0);
            PushLog.log(TAG, "- reportPushDismiss: msgid=" + msgid + ", channel=" + channelType + ", transType=" + transType + ", canIntercept=false");
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgid));
            property.putString("pushid", String.valueOf(pushid));
            property.putString("canIntercept", "false");
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushNotificationDismiss", ThirdPartyPushType.maskToChannel(channelType), property);
        } catch (Throwable t) {
            PushLog.log(TAG, ",reportPushDismiss,erro=" + t);
        }
    }

    /**
     * Runs for every intent not stopped by handleBrocast, including repeated IDs. It reports an
     * arrival only when ChannelType is exactly 0, because the default of 1 cannot match, and it
     * records whether the app may currently post notifications.
     */
    private void reportYYPush(Context context, Intent intent) {
        try {
            if (intent.hasExtra("payload") && intent.hasExtra("ChannelType") && intent.getIntExtra("ChannelType", 1) == 0) {
                long pushid = intent.getLongExtra("PushID", 0);
                long msgid = intent.getLongExtra("MsgID", 0);
                Property property = new Property();
                property.putString("msgid", String.valueOf(msgid));
                property.putString("pushid", String.valueOf(pushid));
                property.putString("NotificationPermission", String.valueOf(NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()));
                PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushMessageArrived", "yypush", property);
            }
        } catch (Throwable t) {
            PushLog.log(TAG, ",reportYYPush,erro=" + t);
        }
    }

    /**
     * Sends AppMsgReceived with the msgid as a broadcast limited to this app's package, using an
     * action built from the app key, then tells PushMgr directly.
     */
    private void sendMsgReceivedToPushService(Context context, long msgid) {
        Intent intent = new Intent();
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtra("PushBroadcastType", "AppMsgReceived");
        intent.putExtra("MsgID", msgid);
        intent.setAction(CommonHelper.getPushServiceAction(AppPackageUtil.getAppKey(context.getApplicationContext())));
        context.getApplicationContext().sendBroadcast(intent);
        PushMgr.getInstace().onMsgReceived(msgid);
    }

    /**
     * Stores the message on the thread pool so onReceive returns without waiting for the database;
     * a null helper or a storage error is only logged.
     */
    private final void recordMsg(final Context context, final byte[] payload, final long msgid, final boolean isThirdPartyMsgBody) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                PushDBHelper recordMsg = PushDBHelper.getInstance(context);
                if (recordMsg != null) {
                    try {
                        PushMessage message = new PushMessage();
                        message.msgID = msgid;
                        message.msgBody = payload;
                        recordMsg.recordMsg(message, isThirdPartyMsgBody);
                    } catch (Throwable t) {
                        PushLog.log(TAG, "recordMsg " + StringUtil.exception2String(t));
                    }
                } else {
                    PushLog.log(TAG, "recordMsg recordMsg == null");
                }
            }
        });
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PushLog.log("YYPushMsgBroadcastReceiver onReceive..");

        // Filled before handleOther runs, because the delay path reads mDb without its own null
        // check.
        if(mDb == null) {
            mDb = PushDBHelper.getInstance(context);
        }

        if(handleBrocast(context, intent))
            return;

        reportYYPush(context, intent);

        handleTokenRes(context, intent);
        handleRegPushAppRes(context, intent);
        handleUnRegPushAppRes(context, intent);
        handleOther(context, intent);
    }
}
