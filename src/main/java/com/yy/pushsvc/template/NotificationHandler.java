/*
 * Decides when to post a notification whose images load asynchronously. When all image loads have
 * started, a fallback copy is queued with a delay that grows with the number of loads. When all
 * loads have reported completion, the full notification is posted 500 ms later, and any pending
 * fallback is cancelled. Both paths run through one main-looper Handler, a per-id pending map and
 * two atomic counters shared by the loader callbacks.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHandler {

    /**
     * These are message codes for mainHandler: SHOW_DEFAULT posts the pending fallback, and
     * SHOW_TARGET posts the full notification.
     */
    private static final int SHOW_DEFAULT = 1;
    private static final int SHOW_TARGET = 2;

    /**
     * This equals the image list size, or 0 for a null list.
     */
    int maxImgCount;
    int notificationId;
    Notification notification;
    Context context;
    List<YYPushImageTarget> imgList;
    /**
     * This counts finished loads, whether they succeeded or failed. With maxImgCount 0, the count
     * is at least 1 after incrementing, so addComplate never schedules the target.
     */
    AtomicInteger complateCount = new AtomicInteger();
    AtomicInteger loadStartCount = new AtomicInteger();

    /**
     * The Handler runs on the main looper, so both notify paths run on the main thread, in the
     * order their messages fall due.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_DEFAULT:
                    // The fallback is posted only if its entry is still pending. SHOW_TARGET
                    // removes the entry, so a fallback that fires late cannot replace the target.
                    Notification remove = delayNotificationMap.remove(notificationId);
                    if (remove != null) {
                        PushLog.log("showNotificationDelay// nid=" + notificationId);
                        // 取消之前的
                        NotificationUtil.cancleNotification(context, notificationId);
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, remove);
                    }
                    break;
                case SHOW_TARGET:
                    PushLog.log("showTargetotificationDelay// nid=" + notificationId);
                    // This drops any queued fallback message before the target is posted.
                    mainHandler.removeMessages(SHOW_DEFAULT);
                    // 取消之前的
                    NotificationUtil.cancleNotification(context, notificationId);
                    // 取消remove
                    delayNotificationMap.remove(Integer.valueOf(notificationId));
                    // 显示target
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
                    break;
            }
        }
    };

    /**
     * The containsKey check before put keeps at most one pending fallback, and one SHOW_DEFAULT
     * message, per id at a time.
     */
    private ConcurrentHashMap<Integer, Notification> delayNotificationMap = new ConcurrentHashMap<>();

    public NotificationHandler(Context context, List<YYPushImageTarget> imgList, int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.maxImgCount = imgList != null ? imgList.size() : 0;
        this.notification = notification;
        this.context = context;
        this.imgList = imgList;
    }

    public void addComplate(boolean isSuccess, String url) {
        try {
            int count = complateCount.incrementAndGet();
            PushLog.log("NotificationHandler//addComplate(),count=" + count + ",maxImgCount=" + maxImgCount + ",url=" + url + ",issuccess=" + isSuccess);
            if (count == maxImgCount) {
                // The target is scheduled only on the exact completion that reaches maxImgCount.
                // With 3 images, the third call posts SHOW_TARGET after 500 ms.
                showNotificationDelay(notificationId, notification, 500, true); // 展示target
            }
        } catch (Throwable t){
            PushLog.log("NotificationHandler,addComplate ,erro =" + t);
        }


    }

    public void loadPlaceholder(int notificationId, Drawable errorDrawable) {
        if (notificationId == this.notificationId) {
            int loadCount = loadStartCount.incrementAndGet();
            // The delay scales with the start count. With 3 images, the third start queues the
            // fallback after 3000 ms. Later starts are ignored while that entry is pending.
            if (loadCount >= maxImgCount) {
                showNotificationDelay(notificationId, notification, 1000 * loadCount, false);
            }
        }
    }


    /**
     * remove=true schedules SHOW_TARGET. remove=false stores the notification and schedules
     * SHOW_DEFAULT once per pending id. The handler itself always posts under this.notificationId
     * and shows the target from the notification field.
     */
    public void showNotificationDelay(int notificationId, Notification notification, long timeDelay, boolean remove) {
        try {
            PushLog.log("NotificationHandler//showNotificationDelay//notificationId=" + notificationId + ",delayMillis=" + timeDelay + ",showCurrent = " + remove);
            if (remove) {//展示
                mainHandler.sendEmptyMessageDelayed(SHOW_TARGET, timeDelay);
            } else {
                PushLog.log("NotificationHandler//containsKey=" + delayNotificationMap.containsKey(notificationId));
                if (!delayNotificationMap.containsKey(notificationId)) {
                    delayNotificationMap.put(notificationId, notification);
                    mainHandler.sendEmptyMessageDelayed(SHOW_DEFAULT, timeDelay);
                }
            }
        } catch (Throwable t){
            PushLog.log("NotificationHandler,showNotificationDelay ,erro =" + t);
        }


    }
}
