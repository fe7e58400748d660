/*
 * Briefly lights the screen through a wake lock and reports whether the screen is on, both via
 * PowerManager.
 */
package com.yy.pushsvc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.core.app.NotificationManagerCompat;

public class ScreenUtil {

    public static final String TAG = "ScreenUtil:";

    @SuppressLint("InvalidWakeLockTag")
    public static void acquireWakeLock(Context ctx, boolean isNeedSreenOn, boolean isNeedUnLock) {
        try {
            boolean isPushOpen = NotificationManagerCompat.from(ctx.getApplicationContext())
                    .areNotificationsEnabled();
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            PushLog.log(TAG, "isScreenOn:" + isScreenOn + ",isNeedSreenOn:" + isNeedSreenOn +
                    ",isNeedUnLock:" + isNeedUnLock + ", permission=" + isPushOpen);

            // Wakes the screen only if the app may post notifications, the screen is off and the
            // caller asked for it; isNeedUnLock is only logged. The lock is acquired with a 1000
            // ms timeout and released at once, so the wakeup flag does the work.
            if (isPushOpen && (!isScreenOn && isNeedSreenOn)) {
                final WakeLock wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "bright");
                wakeLock.acquire(1000);
                wakeLock.release();
            }
        } catch (Throwable e) {

            // Any failure, such as a missing wake lock permission, is logged and swallowed.
            PushLog.log(TAG, "wakeLock.acquire exception:" + e);
        }
    }

    public static boolean isScreenOn(Context ctx) {
        boolean isScreenOn = false;
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        isScreenOn = pm.isScreenOn();
        return isScreenOn;
    }

}
