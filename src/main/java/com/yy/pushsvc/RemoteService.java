/*
 * Receives start intents and routes each one by the first of three extras it carries:
 * PushNotificationCmdType, PushMessageType or PushTokenCallback. A notification command becomes an
 * InnerNotificationShow broadcast to this app's own package, with its title and text merged into
 * the JSON payload, and the notification is recorded. A PushCustomMessage is rebroadcast with all
 * its extras, and a token goes to PushTokenDispatcher under "yypush". PushNotificationCreator
 * separately posts notifications whose tap starts this service with the given intents and payload
 * attached.
 */
package com.yy.pushsvc;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class RemoteService extends Service
{
    private static final String TAG = "RemoteService";
    /**
     * Parses the bytes as a JSON object with the default charset and adds title and desc only
     * where the keys are absent, so values already in the payload win; for example {"a":1} with
     * title "T" and desc "D" gains both keys. On any failure, such as non-JSON or null input, the
     * input is returned as it came.
     */
    private byte[] makePayload(String title, String desc, byte[] in) {
        byte[] result = in;
        try {
            JSONObject payload = new JSONObject(new String(in));
            if (!payload.has("title")) {
                // putOpt adds nothing for a null value, so a missing title leaves the key absent.
                payload.putOpt("title", title);
            }
            if (!payload.has("desc")) {
                payload.putOpt("desc", desc);
            }
            result = payload.toString().getBytes();
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * The action is built from the app key, setPackage keeps the broadcast inside this app, and
     * every extra of the incoming intent is copied over.
     */
    private void sendBroadcastToMyReceiver(Intent intent) {
        PushLog.log(TAG,".sendBroadcastToMyReceiver pkg name="+this.getPackageName()+", action="
                +CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(getApplicationContext())));
        Intent broadcastIntent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(getApplicationContext())));
        broadcastIntent.setPackage(this.getPackageName());
        broadcastIntent.putExtras(intent);
        getApplicationContext().sendBroadcast(broadcastIntent);
    }


    /**
     * Builds and posts notifications whose content intent starts RemoteService with the real
     * intent, the extra intent and the payload.
     */
    public static class PushNotificationCreator{
        private Context mContext = null;
        /**
         * Counts per creator instance from 1, so a new creator reuses earlier ids, and notify then
         * replaces the notification shown under the same id.
         */
        private int mMessageNotificationID = 1;
        private static String CHANNEL_ID ="default";
        private static CharSequence CHANNEL_NAME="自建通道消息";
        public PushNotificationCreator(Context context) {
            mContext = context;
        }

        public void popUpNotification(String tickerNtf, String title, String content, Intent realIntent,
                                      byte[] payload, Intent extraIntent) {
            NotificationManager manager =
                    (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent startIntent = new Intent(mContext, RemoteService.class);
            startIntent.putExtra("PushNotificationRealIntent", realIntent);
            startIntent.putExtra("PushNotificationExtraIntent", extraIntent);
            startIntent.putExtra("payload", payload);
            // The channel is created again on every call. Re-creating an existing channel id does
            // not change the importance it already has.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            Notification.Builder builder = new Notification.Builder(mContext,CHANNEL_ID);
            if (manager!= null) {
                manager.createNotificationChannel(channel);
            }
            // Each notification uses its own id as request code, so it gets its own PendingIntent,
            // and FLAG_UPDATE_CURRENT replaces the extras only when an id is reused.
            builder.setSmallIcon(R.drawable.ic_launcher).
                    setTicker(tickerNtf).
                    setContentTitle(title).
                    setContentText(content).
                    setWhen(System.currentTimeMillis()).
                    setAutoCancel(true).
                    setContentIntent(PendingIntent.getService(this.mContext, mMessageNotificationID, startIntent,  CommonHelper.adapterPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)));
            Notification tNtf = builder.getNotification();
            // 0x10 is the auto-cancel flag, set again on top of setAutoCancel.
            tNtf.flags |= 0x10;
            // Assigning defaults replaces any other defaults with sound only.
            tNtf.defaults = Notification.DEFAULT_SOUND;
            PushLog.log(TAG, " popUpNotification start notify");
            if (manager!= null) {
                manager.notify(mMessageNotificationID, tNtf);
            }
            // Incremented after notify, so the next call gets a new id and a new PendingIntent.
            mMessageNotificationID++;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    public RemoteService() {
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }
    /**
     * Suppresses the lint check on the raw intent flag number used below.
     */
    @SuppressLint("WrongConstant")
    @Override
    public final int onStartCommand(Intent intent, int flag, int startId) {
        try {
            PushLog.log(TAG, " onStartCommand >>>>>>>");
            if (intent != null && intent.hasExtra("PushNotificationCmdType"))
            {
                String ntfType      = intent.getStringExtra("PushNotificationCmdType");
                Intent realIntent   = intent.getParcelableExtra("PushNotificationExtraIntent");
                PushLog.log(TAG, " onStartCommand has intent ntfType=" + ntfType);
                switch (ntfType) {
                    case "PushNotificationCmdOnly": {
                        byte[] custom   = intent.getByteArrayExtra("payload");
                        // A missing PushID or MsgID becomes 0 in both the broadcast and the
                        // database record.
                        long   pushID   = intent.getLongExtra("PushID", 0);
                        long   msgID    = intent.getLongExtra("MsgID", 0);
                        String title    = intent.getStringExtra("PushNotificationArgTitle");
                        String content  = intent.getStringExtra("PushNotificationArgText");
                        // FLAG_RECEIVER_INCLUDE_BACKGROUND
                        Intent intentSend = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(getApplicationContext()))).
                                addFlags(16777216);
                        intentSend.setPackage(this.getPackageName());
                        intentSend.putExtra("PushBroadcastType", "InnerNotificationShow");
                        // A null custom payload stays null after makePayload.
                        intentSend.putExtra("payload",  makePayload(title, content, custom));
                        intentSend.putExtra("MsgID",    msgID);
                        intentSend.putExtra("PushID",   pushID);
                        intentSend.putExtra("ChannelType", 0);
                        intentSend.putExtra("transType", 1);
                        intentSend.putExtra("isNeedShow", 1);
                        getApplicationContext().sendBroadcast(intentSend);
                        //recordNotification
                        PushDBHelper.getInstance(getBaseContext()).recordNotification("yypush", 2L,pushID,msgID);
                    }
                        break;
                    default:
                        break;
                }
                // Runs for any ntfType, including unknown ones that the switch ignores.
                stopSelf();
            }
            else if (intent != null && intent.hasExtra("PushMessageType"))
            {
                String msgType  = intent.getStringExtra("PushMessageType");
                PushLog.log(TAG, ".onStartCommand has intent msgType="+msgType);

                // Any other message type is dropped, and the service still stops.
                if ("PushCustomMessage".equals(msgType)) {
                    sendBroadcastToMyReceiver(intent);
                }
                stopSelf();
            }else if (intent != null && intent.hasExtra("PushTokenCallback")){
                String token = intent.getStringExtra("PushTokenCallback");
                PushLog.log(TAG, ".onStartCommand has token ="+token);
                // The base context is passed on, and the token goes out under the "yypush" channel
                // name.
                PushTokenDispatcher.getInstance().dispatcherToken(getBaseContext(), "yypush",token);
                stopSelf();
            }
        } catch (Throwable e) {
            // Any throwable in the branches is only logged, and if it occurs before stopSelf that
            // call is skipped.
            PushLog.log(TAG, CommonUtils2.concatWithThrowable("onStartCommand ,erro =",e));
        }

        // START_NOT_STICKY means the system does not restart this service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }
}
