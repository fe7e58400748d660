/*
 * Helpers around system notifications: cancelling them, collapsing the status bar, deriving
 * notification ids, reading the extras of a notification click intent, and checking foreground
 * state or notification permission. The showNotificationDelay overloads do not display anything
 * themselves. They post messages to the handler held by TemplateManager, and the notification is
 * shown when that message is delivered. Two static fields are used only by the deprecated
 * overload: the context it was last called with and the ids it has already scheduled.
 */
package com.yy.pushsvc.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import androidx.core.app.NotificationManagerCompat;

import com.yy.pushsvc.base.NoticationInfo;
import com.yy.pushsvc.template.TemplateManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Notification 处理模块
 */
public final class NotificationUtil {
    private static final String TAG = "NotificationUtil";

    /**
     * Ids already scheduled through the deprecated showNotificationDelay; a repeated id is not
     * posted again.
     */
    private static List<Integer> delayList = new ArrayList<Integer>();
    /**
     * Context from the most recent deprecated showNotificationDelay call.
     */
    private static Context mContext;

    public static void cancelNotificationAll(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    public static void cancleNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    public static void collapseStatusBar(Context context) {
        try {
            // android 12 以上版本，禁止应用访问
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return;
            }
            // Collapses the panel by reflection on the status bar service; any failure is logged
            // and swallowed.
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse = Class.forName("android.app.StatusBarManager").getMethod("collapsePanels");
            collapse.setAccessible(true);
            collapse.invoke(statusBarManager);
        } catch (Throwable e) {
            PushLog.log(TAG, "- collapseStatusBar: " + e);
        }
    }

    /**
     * Values below Integer.MAX_VALUE are cast directly, and larger ones are reduced modulo it,
     * e.g. 2147483648 gives 1 and Integer.MAX_VALUE itself gives 0.
     */
    public static int createNotificationId(long msgId) {
        if (msgId < Integer.MAX_VALUE) {
            return (int) msgId;
        }

        try {
            msgId = msgId % Integer.MAX_VALUE;
            return (int) msgId;
        } catch (Exception e) {
            return (int) msgId;
        }
    }

    /**
     * 判断APP是否在后台
     *
     * @param context
     * @return true 后台，false 前台
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts as background and flips to foreground only when a foreground-importance process
        // lists this package; an exception keeps the default.
        boolean isInBackground = true;

        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return false;

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                    .getRunningAppProcesses();

            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo != null && processInfo.importance == ActivityManager
                            .RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            PushLog.log("isAppIsInBackground,erro=" + e);
        }

        return isInBackground;
    }

    public static boolean isNotificationEnble(Context context) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    /**
     * Missing extras leave the payload empty and both ids at 0. msgid and pushid are parsed as
     * decimal strings, so a non-numeric value throws NumberFormatException to the caller. Only the
     * payload is returned; the ids are just logged.
     */
    public static String parseNotificationIntent(Intent intent) {

        String payload = "";
        if (intent.hasExtra("payload")) {
            payload = intent.getStringExtra("payload");
        }
        long msgId = 0;
        if (intent.hasExtra("msgid")) {
            msgId = Long.parseLong(intent.getStringExtra("msgid"));
        }
        long pushId = 0;
        if (intent.hasExtra("pushid")) {
            pushId = Long.parseLong(intent.getStringExtra("pushid"));
        }
        PushLog.inst().log(
                TAG + " parseNotificationIntent payload=" + payload +
                        ",msgId=" + msgId + ",pushId=" + pushId);

        return payload;
    }

    /**
     * 通知延迟到时显示
     *
     * @param context
     * @param id
     * @param notification
     * @param delay
     */
    @Deprecated
    public static void showNotificationDelay(Context context, int id, Notification notification,
            long delay) {
        mContext = context;
        if (delayList.contains(id)) {
            return;
        }
        delayList.add(id);

        // Posts a bare message with what 100 after delay ms; neither the id nor the notification
        // travels with it.
        TemplateManager.getInstance().mHandler.sendEmptyMessageDelayed(100, delay);
    }

    /**
     * 通知延迟到时显示
     *
     * @param delay
     */
    public static void showNotificationDelay(long msgId, String title, String content,
            long delay) {
        // The delay is relative to now in milliseconds; the handler receives a NoticationInfo
        // carrying msgId, title and content under MH_SHOWDEFAULT.
        Message msg = new Message();
        msg.what = TemplateManager.MH_SHOWDEFAULT;
        msg.obj = new NoticationInfo(msgId, title, content);

        TemplateManager.getInstance().mHandler.sendMessageDelayed(msg, delay);
    }
    
    /**
     * 通知到指定时间显示
     * @param title
     * @param content
     * @param triggerTime
     */
    public static void showNotificationDelay(String payload, int msgId, long pushId,
            String title, String content, long triggerTime) {
        Message msg = new Message();
        msg.what = TemplateManager.MH_SHOWDEFAULT;
        msg.obj = new NoticationInfo(0, msgId, pushId, title, content, payload);

        // sendMessageAtTime takes an absolute time on the SystemClock.uptimeMillis base, so
        // triggerTime must use that base and not wall-clock time.
        TemplateManager.getInstance().mHandler.sendMessageAtTime(msg, triggerTime);
    }
}
