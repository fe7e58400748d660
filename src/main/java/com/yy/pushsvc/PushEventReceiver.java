/*
 * Handles push broadcasts by checking, in a fixed order, which extra the intent carries. A
 * ThirdPartyToken extra re-binds the saved account on the push thread pool, but only while
 * canAutoBind is true. ThirdPartyTokenFromDb, UmengTokenFromDb and UmengTokenNotFromDb each
 * forward their string to the registered token callback's onSuccess. An intent with none of these
 * extras, including a null intent, reaches PushMgr.initInner instead, and any throwable is logged.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.util.PushLog;

public class PushEventReceiver extends BroadcastReceiver {

    private static final String TAG = "PushEventReceiver";

    /**
     * Starts false; while false, ThirdPartyToken intents are dropped with only a log line.
     */
    static boolean canAutoBind = false;

    public PushEventReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // The branch order matters: an intent that carries both ThirdPartyToken and a
            // token-from-db extra takes only this first branch.
            if (intent != null && intent.hasExtra("ThirdPartyToken")) {
                if (!canAutoBind) {
                    PushLog.log(TAG, ".onReceive can not AutoBind");
                    return;
                }
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The saved ticket is read on the pool thread; when it is null no bind
                        // happens.
                        TicketInfo saveAcount = PushMgr.getInstace().getTiecketInfo();
                        PushLog.log(TAG, " receive thirdparty token, check saveAccount = " + saveAcount);
                        if (saveAcount != null) {
                                PushLog.log(TAG, " thirdparty token appBind again, saveAcount = " + saveAcount);
                                PushMgr.getInstace().appBind(saveAcount.uid, saveAcount.tickType, saveAcount.appTicket);
                        }
                    }
                });

            } else if (intent != null && intent.hasExtra("ThirdPartyTokenFromDb")) {
                String thirdPartyToken = intent.getStringExtra("ThirdPartyTokenFromDb");
                // A null string value, or no registered callback, drops the token; all three token
                // branches return without calling initInner.
                if (thirdPartyToken != null) {
                    PushLog.log(TAG, "onReceive, mSysTokenFromDb = " + thirdPartyToken);
                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                        PushLog.log(TAG, " call IYYPushTokenCallback.onSuccess, token = " + thirdPartyToken);
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(thirdPartyToken);

                        return;
                    }
                }
                return;

            } else if (intent != null && intent.hasExtra("UmengTokenFromDb")) {
                String umengTokenFromDb = intent.getStringExtra("UmengTokenFromDb");
                if (umengTokenFromDb != null) {
                    PushLog.log(TAG, " onReceive, mUmengTokenFromDb = " + umengTokenFromDb);
                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                        PushLog.log(TAG, " call IYYPushTokenCallback.onSuccess, token = " + umengTokenFromDb);
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(umengTokenFromDb);
                        return;
                    }
                }
                return;

            } else if (intent != null && intent.hasExtra("UmengTokenNotFromDb")) {
                String umengTokenNotFromDb = intent.getStringExtra("UmengTokenNotFromDb");
                if (umengTokenNotFromDb != null) {
                    PushLog.log(TAG, " onReceive, mUmengTokenNotFromDb = " + umengTokenNotFromDb);
                    if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                        PushLog.log(TAG, " call IYYPushTokenCallback.onSuccess, token = " + umengTokenNotFromDb);
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(umengTokenNotFromDb);
                    }
                }
                return;
            }
            // Reached only by a null intent or one carrying none of the four checked extras.
            PushMgr.getInstace().initInner(context, (short) 1);
            return;
        } catch (Throwable e) {
            PushLog.log(TAG, CommonUtils2.concatWithThrowable(".onReceive erro=", e));
        }
    }
}
