/*
 * Fans out a newly received push token. On the caller's thread it broadcasts the token to the host
 * app, and also to the push manager receiver for every type except yypush. A pool task saves the
 * token to the database and binds it to the device. When ticket info exists, the task also binds
 * it to the user, then notifies registered observers. Observers live in a static copy-on-write set
 * shared by every caller.
 */
package com.yy.pushsvc.dispatch;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushToken;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PushTokenDispatcher {
    private static final String TAG = "PushTokenDispatcher";
    private static PushTokenDispatcher tokenDispatcher = new PushTokenDispatcher();
    /**
     * Copy-on-write lets observers be added while a dispatch iterates, without
     * ConcurrentModificationException; each iteration sees the set as it was when the iteration
     * began.
     */
    private static final CopyOnWriteArraySet<YYPushToken.IPushTokenDelegate> mTokenObserver = new CopyOnWriteArraySet<>();

    private PushTokenDispatcher() {
    }

    public static PushTokenDispatcher getInstance() {
        return tokenDispatcher;
    }

    /**
     * Stores the token under its own type key and under one summary key. For example, FCM goes to
     * FCM and DBKeyThirdPartyUmengToken, yypush goes to DBKeyYYToken, and any other type goes to
     * DBKeyThirdPartyPushToken. Failures are logged and swallowed.
     */
    private void saveToDb(Context context, String type, String token) {
        try {
            PushDBHelper instance = PushDBHelper.getInstance(context);
            instance.addOrUpdateStrKey2StrVal(type, token);
            if (!type.equals("Umeng") && !type.equals("yypush") && !type.equals("FCM")) {
                instance.addOrUpdateStrKey2StrVal("DBKeyThirdPartyPushToken", token);
            }
            if (type.equals("Umeng") || type.equals("FCM")) {
                instance.addOrUpdateStrKey2StrVal("DBKeyThirdPartyUmengToken", token);
            }
            if (type.equals("yypush")) {
                instance.addOrUpdateStrKey2StrVal("DBKeyYYToken", token);
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ".saveToDb exception:" + e.toString());
        }
    }

    /**
     * Being a set, it registers a delegate added twice only once.
     */
    public void addTokenObserver(YYPushToken.IPushTokenDelegate delegate) {
        if (mTokenObserver != null) {
            mTokenObserver.add(delegate);
        }
    }

    /**
     * synchronized covers only the scheduling and the broadcasts. The pool task runs later on
     * another thread, so receivers may get the broadcast before the token is saved or observers
     * are called.
     */
    public synchronized void dispatcherToken(final Context context, final String type, final String token) {
        PushLog.log(TAG, ".dispatcherToken, token=" + token + ",type=" + type);
        try {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushTokenDispatcher.this.saveToDb(context, type, token);
                    PushTokenBindHdid.getInstance().addThridpartToken(context, type, new String(token));
                    TicketInfo tiecketInfo = PushMgr.getInstace().getTiecketInfo();
                    if (tiecketInfo != null) {
                        PushLog.log(PushTokenDispatcher.TAG, "token appBind tickInfo=" + tiecketInfo);
                        PushTokenBindUid.getinstance().asyncSubmitFrom(context, tiecketInfo, new PushTokenBindUid.Callback() {
                            @Override
                            public void onFinish(int code, String msg, int status) {
                                PushLog.log(PushTokenDispatcher.TAG, "- appBind#onFinish: " + status);
                            }
                        });
                    }
                    try {
                        // If one observer throws, the loop ends and the observers after it miss
                        // this token.
                        Iterator iterator = PushTokenDispatcher.mTokenObserver.iterator();
                        while (iterator.hasNext()) {
                            ((YYPushToken.IPushTokenDelegate) iterator.next()).onRegister(type, token);
                        }
                    } catch (Throwable e) {
                        PushLog.log(PushTokenDispatcher.TAG, "token callback exception:" + e.toString());
                    }
                }
            });
            String appKeyStringByAppID = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
            Intent intent = new Intent(appKeyStringByAppID);
            intent.setPackage(context.getApplicationContext().getPackageName());
            intent.putExtra("token_key_v1", token.getBytes());
            intent.putExtra("RealTokenType", type);
            context.sendBroadcast(intent);
            // Every type except yypush also reaches the push manager receiver as ThirdPartyToken
            // bytes.
            if (!type.equals("yypush")) {
                String pushMgrTokenReceiverAction = CommonHelper.getPushMgrTokenReceiverAction();
                Intent thirdPartyIntent = new Intent(pushMgrTokenReceiverAction);
                thirdPartyIntent.setPackage(context.getApplicationContext().getPackageName());
                thirdPartyIntent.putExtra("ThirdPartyToken", token.getBytes());
                context.sendBroadcast(thirdPartyIntent);
            }
        } catch (Exception e) {
            PushLog.log(TAG, ".dispatchToken exception:" + e.toString());
        }
    }
}
