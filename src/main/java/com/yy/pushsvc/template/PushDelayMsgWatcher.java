/*
 * Polls the push database for a delayed message on a dedicated HandlerThread. It broadcasts the
 * message to the app's own package once PushTimeCalculator says it is due. Each poll reschedules
 * itself, doubling the interval from 15 s up to 300 s while nothing is stored. revertTime drops
 * the interval back to 15 s and polls at once. onStart begins polling after construction, and
 * onStop ends it and quits the thread.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.base.AppInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

final class PushDelayMsgWatcher {


    private static  final String TAG = "PushDelayMsgWatcher";

    private final PushDBHelper dbHelper;
    private final HandlerThread watchThread;
    private final Handler delayHandler;


    /**
     * Both limits are in seconds and are multiplied by 1000 when posting.
     */
    private static final long MAX_INTERVAL = 300;
    private static final long MIN_INTERVAL = 15;


    /**
     * The field is volatile because revertTime may write it from another thread while the poll
     * runnable reads and updates it on the watch thread.
     */
    private volatile long watchInterval = MIN_INTERVAL;

    private final Runnable delayRun;

    public PushDelayMsgWatcher(final Context context) {
        this.dbHelper = PushDBHelper.getInstance(context.getApplicationContext());
        this.watchThread = new HandlerThread("PushDelayMsgWatcher");
        this.delayRun = new Runnable() {
            @Override
            public void run() {
                try {
                    // When a message is found, the interval is left as it was, neither doubled nor
                    // reset.
                    PushDBHelper.PushDelayMsg delayMsg = dbHelper.getPushDelayMsg();
                    if (delayMsg != null) {
                        handleDelayMsg(context, delayMsg);
                    } else {
                        // nothing pending: back off the polling interval
                        watchInterval = watchInterval < MAX_INTERVAL? Math.min(2 * watchInterval, MAX_INTERVAL) : watchInterval;

                    }
                    // The runnable reschedules itself here. An exception thrown before this line
                    // skips the repost, and polling resumes only when onStart or revertTime posts
                    // again.
                    delayHandler.postDelayed(this, watchInterval * 1000);
                } catch (Throwable e) {
                    Log.w(TAG, "delayHandle exception:" + Log.getStackTraceString(e));
                }

            }
        };
        watchThread.start();
        // getLooper is valid only after start(); it waits until the thread's looper exists.
        this.delayHandler = new Handler(watchThread.getLooper());
    }



    private final void handleDelayMsg(Context context, PushDBHelper.PushDelayMsg popMsg) {
        try {
            int expireTime = AppInfo.instance().getOptConfig().optMaxDelayShowTime;
            // If the message is not yet due, it stays in the database and is checked again on a
            // later poll.
            boolean needShowDirectly = PushTimeCalculator.isLastTime(popMsg.time, System.currentTimeMillis(), expireTime);
            String msgid = String.valueOf(popMsg.msgid);
            if (needShowDirectly) {
                // The message is broadcast only when the delete succeeds, so one that could not be
                // removed is not sent.
                if (dbHelper.delPushDelayMsgFromDB()) {
                    PushLog.log(TAG, ".watchdog popMsgToShow:" + popMsg);

                    // The action string comes from the app key, and setPackage limits delivery to
                    // this app's own package.
                    Intent messageIntent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));

                    // The payload is sent as bytes in the platform default charset.
                    messageIntent.putExtra("payload", popMsg.payload.getBytes());
                    messageIntent.putExtra("MsgID", popMsg.msgid);
                    messageIntent.putExtra("PushID", popMsg.pushid);
                    messageIntent.putExtra("ChannelType", popMsg.channel);
                    messageIntent.putExtra("transType", 2);
                    messageIntent.putExtra("isNeedShow", 1);
                    messageIntent.setPackage(context.getApplicationContext().getPackageName());
                    context.sendBroadcast(messageIntent);
                }
            }

        }catch (Throwable t) {
            PushLog.log(TAG, CommonUtils2.concatWithThrowable(",handleDelayMsg ,erro =", t));
        }

    }

    public void onStart() {
        if (this.delayHandler != null) {
            this.delayHandler.post(this.delayRun);
        }
    }

    public void onStop() {
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacks(this.delayRun);
        }
        // After quit, posts to delayHandler no longer run; revertTime checks isAlive before
        // posting.
        this.watchThread.quit();
    }

    public void revertTime() {
        //重置为最小时间间隔。
        try {
            watchInterval = MIN_INTERVAL;
            if (this.watchThread != null && this.delayHandler != null && this.watchThread.isAlive()) {
                // Removing before posting leaves at most one queued poll, which runs immediately
                // with the reset interval.
                this.delayHandler.removeCallbacks(this.delayRun);
                this.delayHandler.post(this.delayRun);
            }
        } catch (Throwable t){
            PushLog.log(TAG, CommonUtils2.concatWithThrowable(",revertTime ,erro =", t));
        }
    }
}
