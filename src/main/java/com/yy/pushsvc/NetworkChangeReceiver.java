/*
 * Reacts to connectivity broadcasts once the network is available. It hands PushMgr.onNetworkChage
 * to the push thread pool, retries the device-token upload and the saved-ticket bind at most five
 * times per process, and, when the network type is 1, moves one delayed push message from the
 * database back to the app as a broadcast. Any throwable is caught and logged, so a failure never
 * escapes onReceive.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static and never reset here, so it counts across every broadcast in the process lifetime.
     */
    private static int currentTryTimes = 0;
    private static final int maxUploadTokenTryTImes = 5;

    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            PushLog.log(TAG, ".onReceive, network changed, check umengtoken.");

            // Returning here does not touch the retry counter, so broadcasts without a network do
            // not use up attempts.
            if (!NetUtil.isNetworkAvailable(context)) {
                return;
            }

            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushMgr.getInstace().onNetworkChage(context);
                }
            });

            // Post-increment: the counter values 0 through 4 pass, so the first five
            // available-network broadcasts retry and the sixth (counter 5) and later ones skip.
            if (currentTryTimes++ < maxUploadTokenTryTImes) {

                PushLog.log(TAG, ".onReceive network is available try upload again");

                if (PushTokenBindHdid.getInstance().isNeedTryUploadTokenToPushServer()) {
                    PushTokenBindHdid.getInstance().tryUploadDeviceInfoToPushServerByHttp(context);
                }

                final TicketInfo tickInfo = PushMgr.getInstace().getTiecketInfo();
                if (tickInfo != null) {
                    PushTokenBindUid.getinstance().asyncSubmitFrom(context, tickInfo,
                            new PushTokenBindUid.Callback() {
                                @Override
                                public void onFinish(int code, String message, int resCode) {
                                }
                            });
                }
            }

            // Only network type 1 triggers the delayed-message pop; other types leave stored
            // messages in place.
            if (NetUtil.getNetWorkType(context) == 1) {
                PushLog.log(TAG, "- onReceive: isWifiActive");
                popPushDelayMsgFromDb(context);
            }
        } catch (Throwable e) {
            PushLog.log(TAG, CommonUtils2.concatWithThrowable(",onReceive,erro = ", e));
        }
    }

    /**
     * Runs on the pool thread and does nothing unless the delay-show flag is 2. Only one stored
     * message is taken per call, and it is broadcast only after its deletion succeeds; if the
     * delete fails, nothing is sent and the message stays stored.
     */
    private void popPushDelayMsgFromDb(final Context ctx) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // 延迟展示标志为2时才弹出
                if (CommonHelper.getDelayShowFlag(ctx) != 2) {
                    return;
                }
                // 取数据库中的延迟消息
                PushDBHelper dbHelper = PushDBHelper.getInstance(ctx);
                PushDBHelper.PushDelayMsg msg = dbHelper.getPushDelayMsg();
                if (msg != null) {
                    boolean result = dbHelper.delPushDelayMsgFromDB();
                    if (result) {
                        PushLog.log(TAG, ".networkStateChange popMsgToShow:" + msg);
                        // The action is derived from the app key, and setPackage limits delivery
                        // to this app's own receivers.
                        Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(ctx.getApplicationContext())));
                        // String.getBytes uses the platform default charset to encode the payload.
                        intent.putExtra("payload", msg.payload.getBytes());
                        intent.putExtra("MsgID", msg.msgid);
                        intent.putExtra("PushID", msg.pushid);
                        intent.putExtra("ChannelType", msg.channel);
                        intent.putExtra("transType", 2);
                        intent.putExtra("isNeedShow", 1);
                        intent.setPackage(ctx.getApplicationContext().getPackageName());
                        ctx.sendBroadcast(intent);
                    }
                }
            }
        });
    }

}
