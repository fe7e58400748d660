package com.yy.mobile.badge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The number on the app's launcher icon. Push arrivals raise it by one (updateBadgeNumber), and the
 * web page's setBadge call sets it (setBadgeNumber). The number is kept in preferences and handed
 * to the launcher through the badge broadcast that launchers listen for.
 */
public class BadgeNumberManager {
    private static final String PREFS = "badge_number";
    private static final String KEY_COUNT = "count";
    private static final BadgeNumberManager INSTANCE = new BadgeNumberManager();

    public static BadgeNumberManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateBadgeNumber(Context context) {
        if (context == null) {
            return;
        }
        setBadgeNumber(context, prefs(context).getInt(KEY_COUNT, 0) + 1);
    }

    public synchronized void setBadgeNumber(Context context, int number) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putInt(KEY_COUNT, number).apply();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", number);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
