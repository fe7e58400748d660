/*
 * Decides what happens to an incoming push entity: it is shown at once as a pop-up activity,
 * parked in ScreenCache for later, or dropped. The singleton holds one shared config, which
 * setFackConfig replaces and which NotificationActivity reads when it is constructed.
 * showNotification first reports arrival unless the entity is a replay (preshow). If the app is in
 * the foreground, it stores the entity. If the app is in the background and the config is enabled,
 * it starts NotificationActivity when the screen is unlocked and the orientation is allowed, and
 * otherwise caches the entity.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.content.res.Configuration;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;

public class FackManager {
    private static final String TAG = "FackManager";

    /**
     * Volatile together with the double-checked lock in getInstance means other threads never see
     * a half-built instance.
     */
    private volatile static FackManager instance;

    /**
     * Starts at the defaults: enabled, not unlock-only, landscape allowed, 3000 ms. An activity
     * created after setFackConfig picks up the replacement.
     */
    private FakeNotificationConfig fackConfig = FakeNotificationConfig.getDefault();

    public static FackManager getInstance() {
        if (instance == null) {
            synchronized (FackManager.class) {
                if (instance == null) {
                    instance = new FackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any failure in building or sending the report is swallowed and logged, so a reporting error
     * never blocks display. Concatenating a null pushId sends the text "null".
     */
    private void reportArrive(long msgId, String pushId, String channelType) {
        try {
            Property property = new Property();
            property.putString("msgid", msgId + "");
            property.putString("pushid", pushId + "");
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushFackNotificationArrive", channelType, property);
        } catch (Throwable e) {
            PushLog.log("FackManager,reportArrive ,erro =" + e);
        }
    }

    public FakeNotificationConfig getFackConfig() {
        return fackConfig;
    }

    /**
     * Used both to gate display in showNotification and to size the banner in
     * NotificationActivity.
     */
    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setFackConfig(FakeNotificationConfig fackConfig) {
        this.fackConfig = fackConfig;
        PushLog.log(TAG, "- setFackConfig: " + fackConfig);
    }

    /**
     * preshow is true when the entity is being replayed from the cache (it is logged as
     * fromCache), so arrival is reported only on the first delivery.
     */
    public void showNotification(Context context, NotificationEntity entity, boolean preshow) {
        try {
            PushLog.log(TAG, "- showNotification,context = " + context + ",entity=" + entity + ",fromCache=" + preshow);
            if (!preshow)
                reportArrive(entity.msgId, entity.pushId, entity.channelType);
            // In the foreground nothing is drawn; the entity waits in ScreenCache until getEntity
            // takes it.
            if (!NotificationUtil.isAppIsInBackground(context)) {
                ScreenCache.getInstance().saveEntity(entity, context);
                PushLog.log(TAG, "- showNotification ,in_foreground");
                return;
            }

            if (null == fackConfig || null == context || null == entity)
                return;
            boolean isEnable = fackConfig.isFakeNotificationEnble();
            boolean isUnLock = ScreenManager.getInstance(context).isUnLock();
            PushLog.log(TAG, "- showNotification: isEnable=" + isEnable + ",isUnLock=" + isUnLock);
            if (isEnable) {
                // Example: if onlyUnlockShow is true and preshow is false, the entity is cached
                // rather than shown. If preshow is true or onlyUnlockShow is false, it goes on to
                // the lock and orientation checks.
                if (preshow || !fackConfig.isOnlyUnlockShow()) {
                    // If the screen is locked, the entity is kept for later instead of being shown
                    // behind the lock.
                    if (ScreenManager.getInstance(context).isUnLock()) {
                        // In landscape with landscapeEnable false, the entity is dropped, not
                        // cached.
                        if (isLandscape(context) && !fackConfig.isLandscapeEnable()) {
                            PushLog.log(TAG, "- showNotification: current isLandscape, enable false");
                            return;
                        }
                        PushLog.log(TAG, "- showNotification: start NotificationActivity");
                        NotificationActivity.startMyself(context, entity);
                    } else {
                        ScreenCache.getInstance().saveEntity(entity, context);
                        PushLog.log(TAG, "- showNotification: screen unlock");
                    }
                } else {
                    PushLog.log(TAG, "- showNotification: do nothing");
                    ScreenCache.getInstance().saveEntity(entity, context);
                }
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ",showNotification(),erro=" + e.toString());
        }
    }
}
