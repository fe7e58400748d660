/*
 * Turns an incoming push message into an Android notification, choosing between a custom
 * remote-view template and a plain default notification. One process-wide instance holds the
 * context, the default icons and colour, and the fallback title and text; init sets these up once
 * and the setters adjust them. The public templateNotificationIntercept unpacks intent extras into
 * a UTF-8 payload string and hands it to the private overload. That overload parses the JSON, asks
 * PushNotModleUtil for the skin layouts and routes the result to sendBroadCast (template) or
 * sendDefaultBroadCast (plain). When NotificationUtil reports notifications disabled, both paths
 * pass the message to FackManager instead, and outcomes are reported through TemplateCallback.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.IImgFailCallback;
import com.yy.pushsvc.R;
import com.yy.pushsvc.base.AppInfo;
import com.yy.pushsvc.base.NoticationInfo;
import com.yy.pushsvc.facknotification.FackManager;
import com.yy.pushsvc.facknotification.NotificationEntity;
import com.yy.pushsvc.facknotification.ScreenManager;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.ImgUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateManager
{
    private static final String TAG = "TemplateManager:";
    /**
     * Set by init and overwritten by every public templateNotificationIntercept call; mHandler
     * reads this stored value, so posting MH_SHOWDEFAULT needs one of those calls to have happened
     * first.
     */
    private Context context; // context
    /**
     * Used as the large icon of default notifications unless defaultBigImgPath is set; replaced by
     * initImg, setConfig and positive ids arriving in MH_SHOWDEFAULT messages.
     */
    private int defaultBigImgId = R.drawable.yy_bear_logo; // large image id
    private int defaultSmallImgId = R.drawable.yy_bear_logo; // small image id
    /**
     * Only set from MH_SHOWDEFAULT messages and never cleared, so once set it wins over
     * defaultBigImgId for every later default notification.
     */
    private String defaultBigImgPath = null; // large image path
    /**
     * -1 is the sentinel meaning setColor is not called at all.
     */
    private int defaultBgColor = -1; // notification small image background color, default is Android system default
    /**
     * Handed to YYPushCustomViewUtil.init on the template path so image loading failures can be
     * reported.
     */
    private IImgFailCallback mIImgFailCallback;
    /**
     * Created in init only to start loading the model JSON; the intercept path fetches its own
     * instance through getInstance.
     */
    private PushNotModleUtil pushUtil;
    /**
     * Only has an effect when a large template view was actually built.
     */
    private boolean showLargeImg = false; // is show large image as heads-up, default no
    /**
     * Makes init run its body only once; later init calls, even with another context, are ignored.
     */
    private boolean isFirstNew = false; // just init TemplateManager once.
    private PushDelayMsgWatcher watcher;
    /**
     * Read once in init; when true, pass-through messages (transType 2) still get a default
     * notification.
     */
    private boolean notifyInnerShow = false; // show default notification for pass-through messages too

    /**
     * The payload must carry a positive int under this key for the template path to be tried.
     */
    public static final String PUSH_NOTIFICATION_TYPE = "yycustompushtype"; // Notification Type key
    public static final String PUSH_NOTIFICATION_DATA = "yycustompushdata"; // Notification content key
    public static final String PUSH_NOTIFICATION_LARGE_TYPE = "yycustompushlargetype"; // large notification Type key
    public static final String PUSH_NOTIFICATION_LARGE_DATA = "yycustompushlargedata"; // large notification content key
    /**
     * Runs on the main looper; an MH_SHOWDEFAULT message carrying a NoticationInfo first applies
     * its image settings, then shows a default notification with the stored context.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MH_SHOWDEFAULT:
                    if (msg.obj != null)
                    {
                        NoticationInfo info = (NoticationInfo) msg.obj;
                        setDefaultImg(info.bigImgId, info.smallImgId);
                        if (!TextUtils.isEmpty(info.bigImgPath))
                        {
                            defaultBigImgPath = info.bigImgPath;
                        }
                        // The id is derived from msgId exactly as on the intercept path, so
                        // showing the same msgId twice replaces the earlier notification.
                        showDefaultNotification(context, createNotificationId(info.msgId), info.msgId, info.channelType, info.payloadStr);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    public static final int MH_SHOWDEFAULT = 1011; // show default notification
    /**
     * Taken from intent extras on every public intercept call and used only when the payload has
     * no usable title; null if the extra is absent.
     */
    private String defaultTitle; // notification title
    private String defaultText; // notification text
    /**
     * Private so the only instance comes from the Instance holder class.
     */
    private TemplateManager()
    {
    }

    /**
     * The holder's static field is created on first access, and JVM class initialisation
     * guarantees it is created once.
     */
    public static TemplateManager getInstance()
    {
        return Instance.singleton;
    }
    
    public int getDefaultBigImgId()
    {
        return defaultBigImgId;
    }
    
    public IImgFailCallback getIImgFailCallback()
    {
        return mIImgFailCallback;
    }

    /**
     * templateNotificationIntercept init resource
     * 
     * @param context
     */
    public void init(Context context)
    {
        if (!isFirstNew)
        {
            isFirstNew = true;
            this.context = context;
            // Starts loading the template model JSON in the background during init, before any
            // message arrives.
            pushUtil = PushNotModleUtil.getInstance(context);
            pushUtil.asyncInitModleJson();
            watcher = new PushDelayMsgWatcher(context);
            watcher.onStart();
            notifyInnerShow = AppInfo.instance().getOptConfig().optInnerOnShow;
            // Called only for the side effect of creating the ScreenManager; the result is
            // discarded.
            ScreenManager.getInstance(context);
        }
    }

    /**
     *  init large image or small image
     * @param defaultBigImgId  large image id
     * @param defaultSmallImgId small image id
     */
    @Deprecated
    public TemplateManager initImg(int defaultBigImgId, int defaultSmallImgId)
    {
        // Unlike setDefaultImg, this accepts any id, including 0.
        this.defaultBigImgId = defaultBigImgId;
        this.defaultSmallImgId = defaultSmallImgId;
        return this;
    }

    /**
     * Reports whether the payload's "pushsdk" object has a non-zero "delay". For example,
     * {"pushsdk":{"delay":30}} gives true and so does a delay of -5, while a missing object, a
     * missing payload extra or unparsable JSON all give false.
     */
    public boolean isDelayMsgCheck(Intent intent)
    {
        int delay = 0;
        try
        {
            // A missing "payload" extra makes new String throw; the catch below turns that into
            // delay 0.
            String content = new String(intent.getByteArrayExtra("payload"), "UTF-8");
            JSONObject outObj = new JSONObject(content);
            JSONObject obj = outObj.optJSONObject("pushsdk");
            if (obj != null)
            {
                delay = obj.optInt("delay", 0);
            }
        }
        catch (Throwable e)
        {
            PushLog.log(TAG, "isDelayCheck exception:" + e);
            delay = 0;
        }
        return delay == 0 ? false : true;
    }

    public void removeNotification(Intent intent)
    {
        // Cancels the notification whose id is stored under "notificationId" in the JSON held by
        // the skiplink extra, using the context stored in this instance.
        if (intent != null && intent.hasExtra(PUSH_NOTIFICATION_SKIPLNK))
        {
            String skipLink = intent.getStringExtra(PUSH_NOTIFICATION_SKIPLNK);
            Log.i(TAG, skipLink);
            try
            {
                JSONObject obj = new JSONObject(skipLink);
                // getInt throws when the key is absent; the catch only logs, so nothing is
                // cancelled.
                int notificationId = obj.getInt("notificationId");
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notificationId);

            } catch (Throwable e)
            {
                PushLog.log("onActivityCreated removeNotification:" + Log.getStackTraceString(e));
            }
        }
    }

    public void revertWatchTime()
    {
        // Does nothing before init, because the watcher is created there.
        if (watcher != null)
        {
            watcher.revertTime();
        }
    }

    public TemplateManager setConfig(TemplateConfig config)
    {
        // Copies all three values as given, unlike setDefaultImg, which skips non-positive ids; a
        // null config leaves the state unchanged and the instance is returned for chaining.
        if (config != null)
        {
            this.defaultBigImgId = config.defaultBigImgId;
            this.defaultSmallImgId = config.defaultSmallImgId;
            this.defaultBgColor = config.defaultBgColor;
        }
        return this;
    }
    
    public void setIImgFailCallback(IImgFailCallback imgfail)
    {
        mIImgFailCallback = imgfail;
    }

    public void setShowLargeImg(boolean isShow)
    {
        showLargeImg = isShow;
    }

    /**
     * reads the push payload from the intent and shows it as template or default notification
     *
     * @param context
     */
    public void templateNotificationIntercept(Context context, Intent intent, TemplateCallback callback)
    {
        // Any failure here, including a missing payload extra, is caught and logged, so the
        // callback receives nothing in that case.
        try {
            this.context = context;
            byte[] payload = intent.getByteArrayExtra("payload");
            long msgId = intent.getLongExtra("MsgID", 0);
            int transType = intent.getIntExtra("transType", 0);
            // The integer channel mask from the intent is converted to the channel string that
            // later calls use.
            String channelType = ThirdPartyPushType.maskToChannel(intent.getIntExtra("ChannelType", 0));
            String payloadStr = new String(payload, "UTF-8");
            // Stored in shared fields before dispatch, so showDefaultNotification can fall back to
            // them.
            defaultTitle = intent.getStringExtra("defaultTitle");
            defaultText = intent.getStringExtra("defaultText");
            templateNotificationIntercept(context, channelType, payloadStr, msgId, transType, callback);
        }catch (Throwable e) {
            PushLog.log("templateNotificationIntercept:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Wraps everything needed to rebuild the notification into a NotificationEntity and hands it
     * to FackManager; used whenever system notifications are reported disabled.
     */
    private void checkNotification(final Context context, final String skin, final JSONObject payload, final String largeSkin,
                                int notificationId, boolean isShowLarge, long msgId, int transType, String channelType, String title, String text, String pushId)
    {
        PushLog.log(TAG, "- checkNotification: pushid=" + pushId + ",msgid=" + msgId);
        NotificationEntity entity = new NotificationEntity(skin, payload.toString(), largeSkin, notificationId, isShowLarge, msgId, transType, channelType, title, text, pushId);
        FackManager.getInstance().showNotification(context, entity, false);
    }

    private void setDefaultImg(int defaultBigImgId, int defaultSmallImgId)
    {
        // Ids of 0 or below are ignored, so a NoticationInfo without ids keeps the configured
        // icons.
        if (defaultBigImgId > 0)
        {
            this.defaultBigImgId = defaultBigImgId;
        }
        if (defaultSmallImgId > 0)
        {
            this.defaultSmallImgId = defaultSmallImgId;
        }
    }

    private void templateNotificationIntercept(final Context context, final String channelType, final String payloadStr, final long msgId,
                                               final int transType, final TemplateCallback callback)
    {
        // Computed before parsing so every fallback branch can use the same id.
        final int notificationId = createNotificationId(msgId);
        boolean isShowLarge = true;
        JSONObject payload;
        int skinType;
        int largeSkinType;
        try
        {

            PushLog.log(TAG, ".templateNotificationIntercept, payloadStr=" + payloadStr);
            payload = new JSONObject(payloadStr);
            // Falls back to a default notification when templates are disabled for this channel or
            // transType, or when the payload has no template type key.
            if (!isSupportTemplate(channelType, transType) || !payload.has(PUSH_NOTIFICATION_TYPE))
            {
                if (!TextUtils.isEmpty(payloadStr))
                {
                    sendDefaultBroadCast(context, notificationId, msgId, channelType, payloadStr, transType, callback);
                }
                return;
            }
            // fetch json object
            skinType = payload.getInt(PUSH_NOTIFICATION_TYPE); // skin
            // type
            if (payload.has(PUSH_NOTIFICATION_LARGE_TYPE)
                    && payload.has(PUSH_NOTIFICATION_LARGE_DATA))
            {
                // A large view needs both large keys and a positive large type; otherwise
                // isShowLarge becomes false and the large skin is discarded later.
                largeSkinType = payload.getInt(PUSH_NOTIFICATION_LARGE_TYPE);
                JSONObject largeObj = payload.getJSONObject(PUSH_NOTIFICATION_LARGE_DATA);
                // judge big skin
                if (largeSkinType <= 0 || largeObj == null)
                {
                    isShowLarge = false;
                }
            }
            else
            {
                // A large type of 0 is still passed to queryModleJson below.
                largeSkinType = 0;
                isShowLarge = false;
            }

            // json is null
            if (skinType <= 0)
            {
                // A non-positive skin type means there is no template to render, so the message
                // goes to the default path.
                if (!TextUtils.isEmpty(payloadStr))
                {
                    sendDefaultBroadCast(context, notificationId, msgId, channelType, payloadStr, transType, callback);
                }
                return;
            }
        } catch (Throwable e)
        {
            // Reached for non-JSON payloads or non-integer type values; an empty payload string
            // produces no notification and no callback.
            PushLog.log(TAG, ".templateNotificationIntercept() exception:" + Log.getStackTraceString(e));
            // payload could not be parsed as template, fall back to default notification
            if (!TextUtils.isEmpty(payloadStr))
            {
                sendDefaultBroadCast(context, notificationId, msgId, channelType, payloadStr, transType, callback);
            }
            return;
        }

        try
        {
            // Copied into final locals because the anonymous callback can only capture effectively
            // final values.
            final JSONObject outContentObj = payload;
            final boolean isShowLargeSkin = isShowLarge;
            final int finalLargeSkinType = largeSkinType;
            PushNotModleUtil pushUtil = PushNotModleUtil.getInstance(context);
            // The layouts are resolved through a callback, so the notification is built whenever
            // queryModleJson invokes onResult, not necessarily before this method returns.
            pushUtil.queryModleJson(skinType, finalLargeSkinType, new PushNotModleUtil.Callback()
            {
                @Override
                public void onResult(String skin, String largeSkin)
                {
                    // An empty small skin means no layout is available for this type, so the
                    // message falls back to a default notification.
                    if (StringUtil.isNullOrEmpty(skin))
                    {
                        sendDefaultBroadCast(context, notificationId, msgId, channelType, payloadStr, transType, callback);
                    }
                    else
                    {
                        if (!isShowLargeSkin)
                        {
                            // Dropping the large skin when the large view is disabled keeps
                            // sendBroadCast from parsing it.
                            largeSkin = null;
                        }
                        sendBroadCast(context, skin, outContentObj, largeSkin, notificationId, isShowLargeSkin, msgId, transType, channelType, callback);
                    }
                }
            });
        } catch (Throwable e)
        {
            // Only exceptions thrown synchronously by queryModleJson land here; they are logged
            // and the callback is not invoked.
            PushLog.log(TAG, ".templateNotificationIntercept() exception:" + Log.getStackTraceString(e));
        }
    }

    /**
     * 获取消息生成的NotificationId
     * 
     * @param msgId
     * @return
     */
    private int createNotificationId(long msgId)
    {
        int ret = 0;
        // Ids below Integer.MAX_VALUE are cast directly, e.g. 42 gives 42 and -5 gives -5. Larger
        // ids take the remainder, e.g. 2147483648 gives 1 and Integer.MAX_VALUE itself gives 0,
        // and that remainder always fits in an int.
        if (msgId < Integer.MAX_VALUE)
        {
            ret = (int) msgId;
        }
        else
        {
            try
            {
                ret = (int) (msgId % Integer.MAX_VALUE);
            }
            catch (Exception e)
            {
                ret = (int) msgId;
            }
        }
        return ret;
    }
    
    /**
     * @param channelType
     * @param transtype
     * @return
     */
    private boolean isSupportTemplate(String channelType, int transtype)
    {
        try
        {
            // Templates are off on MIUI and for transType 1; any exception while checking also
            // yields false.
            boolean enable = true;
            // no template on MIUI or for notification-type messages
            if (AppPackageUtil.isMiUi() || transtype == 1)
            {
                enable = false;
            }
            PushLog.log(TAG, "- isSupportTemplate: " + enable);
            return enable;
        }
        catch (Throwable e)
        {
            PushLog.log(TAG, "- isSupportTemplate failed: false");
            return false;
        }
    }

    private String getServiceType(JSONObject payload)
    {
        // Returns "" when serviceType is absent or cannot be read as a string.
        if (payload.has("serviceType"))
        {
            try
            {
                return payload.getString("serviceType");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds the click intent for a default notification. A nested yycustompushdata object selects
     * type 1 (class target) or type 2 (skip link), and a flat payload selects type 2 with its
     * top-level skiplink.
     */
    private Intent getClassIntent(Context context, JSONObject payload, int notificationId
            , long msgId, int transType, String serviceType, String channelType)
    {
        Intent intent = null;
        try
        {
            JSONObject object;
            JSONObject obj;
            Iterator<String>  keys;
            int notifyIntentType = 0;
            String className = null;
            String skipLink = null;
            if (payload != null && payload.has("yycustompushdata"))
            {
                object = payload.getJSONObject("yycustompushdata");
                if (object != null && object.has(TEMPLATE_CLASSMAP))
                {
                    obj = object.getJSONObject(TEMPLATE_CLASSMAP);
                    keys = obj.keys();
                    // Takes the first non-empty value the key iterator yields; if none is
                    // non-empty, className keeps the last value read.
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        className = obj.getString(key);
                        if (className != null && !className.equals(""))
                        {
                            break;
                        }
                    }
                }
                if (object != null && object.has(TEMPLATE_SKIPLINKMAP))
                {
                    obj = object.getJSONObject(TEMPLATE_SKIPLINKMAP);
                    keys = obj.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        skipLink = obj.getString(key);
                        if (skipLink != null && !skipLink.equals(""))
                        {
                            break;
                        }
                    }
                }
                // Without a usable class name the intent is type 2, even when no skip link was
                // found either.
                if (!StringUtil.isNullOrEmpty(className))
                {
                    notifyIntentType = 1;
                }
                else
                {
                    notifyIntentType = 2;
                }

            }
            else if (payload != null)
            {
                // optString returns "" when skiplink is absent, so ClickIntentUtil receives an
                // empty link rather than null.
                skipLink = payload.optString(PUSH_NOTIFICATION_SKIPLNK);
                notifyIntentType = 2;
            }

            PushLog.log(TAG, "getClassIntent notifyIntentType=" + notifyIntentType);
            // Type 0 remains only when payload is null, in which case intent stays null and the
            // caller falls back to the app's launch intent.
            switch (notifyIntentType)
            {
                // Case 1 passes the payload's template type value as both type arguments; case 2
                // passes empty type strings instead.
                case 1: // template class
                    intent = ClickIntentUtil.getClickIntent(context, payload.toString(), className, skipLink, payload.optString("pushId"), payload.optJSONObject("report")
                            , payload.optString(PUSH_NOTIFICATION_TYPE), payload.optString(PUSH_NOTIFICATION_TYPE), notificationId, msgId, transType, serviceType, channelType);
                    break;
                case 2: // old skip link
                    intent = ClickIntentUtil.getClickIntent(context, payload.toString(), className, skipLink, payload.optString("pushId"), payload.optJSONObject("report")
                            , "", "", notificationId, msgId, transType, serviceType, channelType);
                    break;
                default:
                    break;
            }
        }
        catch (Throwable e)
        {
            // Any failure yields a null intent, which the caller replaces with the launch intent.
            Log.e(TAG, "getClassIntent exception:" + Log.getStackTraceString(e));
        }
        return intent;
    }

    /**
     * Holder class whose static initialisation creates the single instance on first use.
     */
    public static class Instance
    {
        static TemplateManager singleton = new TemplateManager();
    }


    private void sendBroadCast(final Context context, final String skin, final JSONObject payload, final String largeSkin, final int notificationId
            , final boolean isShowLarge, final long msgId, final int transType, final String channelType, final TemplateCallback callback)
    {
        try
        {
            // Decides between building the custom notification here and handing the message to
            // FackManager.
            final boolean isEnable = NotificationUtil.isNotificationEnble(context); // 是否展示

            YYPushCustomViewUtil util = new YYPushCustomViewUtil();
            // A null payload returns without notifying the callback.
            if (payload == null)
            {
                return;
            }
            // The template path reads only pushTitle and pushtext, not the title and desc keys
            // used by the default path.
            String title = payload.optString(PUSH_NOTIFICATION_TITLE2);
            String text = payload.optString(PUSH_NOTIFICATION_DESC2);
            if (isEnable)
            {
                util.init(payload.optString("pushId")
                        , payload.optJSONObject("report")
                        , payload.optString(PUSH_NOTIFICATION_TYPE)
                        , payload.optString(PUSH_NOTIFICATION_LARGE_TYPE)
                        , getServiceType(payload)
                        , channelType
                        , isEnable
                        , mIImgFailCallback);

                // If the small template cannot be parsed, the whole message falls back to a
                // default notification.
                ViewEntity ve = util.parsePushCustomContent(context, payload, skin, payload.getJSONObject(PUSH_NOTIFICATION_DATA), false, notificationId, msgId, transType);
                if (ve == null)
                {
                    sendDefaultBroadCast(context, notificationId, msgId, channelType, payload.toString(), transType, callback);
                    return;
                }
                ViewEntity largerVE = null;
                if (isShowLarge)
                {
                    // A failed large template also sends the whole message to the default path,
                    // not just the small view.
                    largerVE = util.parsePushCustomContent(context, payload, largeSkin, payload.getJSONObject(PUSH_NOTIFICATION_LARGE_DATA), isShowLarge, notificationId, msgId, transType);
                    if (largerVE == null)
                    {
                        sendDefaultBroadCast(context, notificationId, msgId, channelType, payload.toString(), transType, callback);
                        return;
                    }
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                if (largerVE != null)
                {
                    builder.setCustomBigContentView(largerVE.mRemoteView);
                    if (showLargeImg)
                    {
                        // The large view doubles as the heads-up view only when
                        // setShowLargeImg(true) was called.
                        builder.setCustomHeadsUpContentView(largerVE.mRemoteView);// support showing heads-up
                    }
                }
                builder.setAutoCancel(true);
                int sdkVersion = Build.VERSION.SDK_INT;
                builder.setShowWhen(true);
                // The decorated custom-view style is applied only above Android 11 (API 30), i.e.
                // from API 31 on.
                if (sdkVersion > Build.VERSION_CODES.R)
                {
                    builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                }
                // Priority, defaults, sound and grouping match the default notification, so both
                // kinds behave alike in the shade and share the "group" group.
                builder.setCustomContentView(ve.mRemoteView).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH).setOngoing(false)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setAutoCancel(true).setContentTitle(title).setContentText(text)
                        .setGroupSummary(false).setGroup("group").setSmallIcon(defaultSmallImgId);
                if (defaultBgColor != -1)
                {
                    builder.setColor(defaultBgColor);
                }
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id is the app key as a string; re-creating a channel that already
                // exists does not reset the user's settings for it.
                String channelId = String.valueOf(AppPackageUtil.getAppKey(context));
                NotificationChannel channel = new NotificationChannel(channelId, "Default", NotificationManager.IMPORTANCE_HIGH);
                systemService.createNotificationChannel(channel);
                builder.setChannelId(channelId);

                Notification notification = builder.build();

                PushLog.log(TAG, "sendBroadCast//payload=" + payload.toString());
                // Posting is left to util.handlePushImagesAndShow, and onSendCustom is called as
                // soon as that call returns.
                util.handlePushImagesAndShow(context, notification, notificationId);
                callback.onSendCustom();
            }
            else
            {
                // With notifications disabled, the parsed skins and payload go to FackManager
                // instead.
                checkNotification(context, skin, payload, largeSkin, notificationId, isShowLarge, msgId, transType, channelType, title, text, payload.optString("pushId"));
            }

        }
        catch (Throwable e)
        {
            // On failure the exception is only logged and the callback is not invoked.
            PushLog.log("sendBroadCast exception!!" + Log.getStackTraceString(e));
        }
    }

    /**
     * no template notification
     * @param context
     * @param notificationId
     * @param msgId MSGID
     */
    private void sendDefaultBroadCast(Context context, int notificationId, long msgId, String channelType, String payloadStr, int transType, TemplateCallback callback)
    {
        try
        {
            PushLog.log(TAG, "- sendDefaultBroadCast: transType=" + transType + ", msgid=" + msgId + ", nId=" + notificationId);

            // Since && binds tighter than ||, this reads (transType 2 and notifyInnerShow) or
            // notifications disabled; for example, transType 1 with notifications disabled reports
            // code 3, and showDefaultNotification then routes the message to FackManager.
            if (transType == 2 && notifyInnerShow || !NotificationUtil.isNotificationEnble(context))
            {
                showDefaultNotification(context, notificationId, msgId, channelType, payloadStr);
                callback.onSendDefault(3);
                return;
            }
            // Any other transType, such as 0, shows nothing and leaves the callback uncalled.
            switch (transType)
            {
                case 1:
                    // show notification
                    showDefaultNotification(context, notificationId, msgId, channelType, payloadStr);
                    callback.onSendDefault(1);
                    break;
                case 2:
                    // not show notification, report data
                    callback.onSendDefault(2);
                    break;
                default:
                    break;
            }
        } catch (Throwable e)
        {
            Log.e(TAG, "sendDefaultBroadCast failed:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Synchronized because it is reached from the main-thread handler and from the template
     * callbacks, and it reads shared instance fields.
     */
    private synchronized void showDefaultNotification(Context context, int notificationId, long msgId, String channelType, String payloadStr)
    {
        try
        {
            boolean isEnable = NotificationUtil.isNotificationEnble(context);
            JSONObject payload = new JSONObject(payloadStr);
            String title = null;
            // The key's presence decides, not its value: {"title":"","pushTitle":"Hi"} yields "",
            // which then becomes defaultTitle instead of "Hi".
            if (payload.has(PUSH_NOTIFICATION_TITLE))
            {
                title = payload.optString(PUSH_NOTIFICATION_TITLE);
            }
            else
            {
                title = payload.optString(PUSH_NOTIFICATION_TITLE2);
            }
            title = StringUtil.isNullOrEmpty(title) ? defaultTitle : title;
            String text = null;
            if (payload.has(PUSH_NOTIFICATION_DESC))
            {
                text = payload.optString(PUSH_NOTIFICATION_DESC);
            }
            else
            {
                text = payload.optString(PUSH_NOTIFICATION_DESC2);
            }
            text = StringUtil.isNullOrEmpty(text) ? defaultText : text;
            NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = String.valueOf(AppPackageUtil.getAppKey(context));
            NotificationChannel channel = new NotificationChannel(channelId, "Default", NotificationManager.IMPORTANCE_HIGH);
            systemService.createNotificationChannel(channel);
            // The builder gets the channel id created just above, so the notification is posted on
            // that high-importance channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            if (isEnable)
            {
                // The ticker falls back to the resolved title when the payload has no ticker.
                String tickerText = payload.optString(PUSH_NOTIFICATION_TICKER, title);

                // transType is passed as 0 here whatever the message's real transType was.
                Intent intent = getClassIntent(context, payload, notificationId, msgId, 0, getServiceType(payload), channelType);
                if (intent == null)
                {
                    intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                }
                // Using notificationId as the request code keeps pending intents of different
                // notifications apart, and FLAG_UPDATE_CURRENT refreshes the extras when an id
                // repeats.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                        CommonHelper.adapterPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                Bitmap smallBitmap = null ;
                // An image path wins over the resource id and is decoded through ImgUtil with 128
                // by 128 bounds.
                if (!TextUtils.isEmpty(defaultBigImgPath)) {
                    smallBitmap = ImgUtil.getSmallBitmap(defaultBigImgPath, 128, 128);
                } else {
                    smallBitmap = BitmapFactory.decodeResource(
                        context.getResources(), defaultBigImgId);
                }

                builder.setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_HIGH).setOngoing(false)
                        .setContentTitle(title).setContentText(text)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).setTicker(tickerText).setGroupSummary(false).setGroup("group")
                        .setLargeIcon(smallBitmap)
                        .setSmallIcon(defaultSmallImgId);
                if (defaultBgColor != -1)
                {
                    builder.setColor(defaultBgColor);
                }
                Notification notifycation = builder.setAutoCancel(true).build();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Posting under the msgId-derived id replaces any notification already shown for
                // the same message.
                notificationManager.notify(notificationId, notifycation);

                PushLog.log(TAG, "showDefaultNotification//payload=" + payload.toString());
            }
            else
            {
                PushLog.log(TAG, "showDefaultNotification//turnTo checkNotification");
                // With notifications disabled, the message goes to FackManager with empty skins,
                // no large view and transType 1.
                checkNotification(context, "", payload, "", notificationId, false, msgId, 1, channelType, title, text, payload.optString("pushId"));
            }
        } catch (Throwable e)
        {
            PushLog.log(TAG, "showDefaultNotification failed!" + Log.getStackTraceString(e));
            return;
        }
    }

    /**
     * Keys of the maps inside yycustompushdata that getClassIntent scans for a target class and a
     * skip link.
     */
    public static final String TEMPLATE_CLASSMAP = "classmap";
    public static final String TEMPLATE_SKIPLINKMAP = "skiplinkmap";

    /**
     * The title and text keys read on the template path; the default path uses them only when
     * title or desc is absent.
     */
    public static final String PUSH_NOTIFICATION_DESC2 = "pushtext";
    public static final String PUSH_NOTIFICATION_TITLE2 = "pushTitle";

    /**
     * Used both as a payload key and as the intent extra that removeNotification parses for the
     * notification id.
     */
    public static final String PUSH_NOTIFICATION_SKIPLNK = "skiplink";
    public static final String PUSH_NOTIFICATION_ACTION = "action"; // open page
    public static final String PUSH_NOTIFICATION_TITLE = "title";
    public static final String PUSH_NOTIFICATION_DESC = "desc";
    public static final String PUSH_NOTIFICATION_TICKER = "ticker";

}
