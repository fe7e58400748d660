/*
 * Gathers notification helpers: collapsing the status-bar panel by reflection, reporting whether
 * notifications are on for the app or for one channel, opening the system notification settings,
 * and judging whether the notification shade is dark. The dark check runs
 * isDarkNotificationBackground, then getNotificationTextColor, which takes the compat path for an
 * Activity and the Notification.Builder path otherwise. Each path builds a default notification
 * layout and finds its title TextView, by android.R.id.title or else by scanning with
 * traverseViews. It returns that view's text color, which isColorSimilar compares with black. The
 * Builder path's scan hands its result back through the shared static detectedColor rather than a
 * return value.
 */
package com.yy.mobile.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotificationsUtils {
    private static final String TAG = "NotificationsUtils";
    /**
     * Notifications are disabled on this device for the given package.
     */
    public static final int STATE_DISABLED = 0;

    /**
     * Notifications are enabled on this device for the given package.
     */
    public static final int STATE_ENABLED = 1;

    /**
     * It is impossible to determine whether notifications are enabled for the given package or not.
     */
    public static final int STATE_UNKNOWN = 2;

    private static final String CHECK_OP_NO_THROW_METHOD = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION_NAME = "OP_POST_NOTIFICATION";
    /**
     * Colors whose Euclidean RGB distance is below this count as similar; e.g. black against
     * 0x646464 gives sqrt(3·100²) ≈ 173.2, so similar, while black against 0x808080 gives ≈ 221.7,
     * so not similar.
     */
    private static final double COLOR_DISTANCE_THRESHOLD = 180.0;
    /**
     * Marker text set on the notification so the Builder path can later recognise the title view
     * by its content.
     */
    private static String dummyTitle = "DUMMY_TITLE";
    /**
     * Written only through setDetectedColor by the scan in getTextColorFromBuilderNotification,
     * since an anonymous class cannot assign a local variable; when no view matches, it keeps its
     * earlier value, 0 at first.
     */
    private static int detectedColor;

    public static String getDummyTitle() {
        return dummyTitle;
    }

    public static void setDetectedColor(int color) {
        detectedColor = color;
    }

    /**
     * 收起通知栏
     */
    public static void collapseStatusBar(Context context) {
        if (context == null) {
            return;
        }
        try {
            // The returned object becomes the receiver of collapsePanels, which is looked up on
            // StatusBarManager by class and method name; any failure, such as a missing class or
            // method, is caught and only printed.
            Object statusBarManager = context.getSystemService("statusbar");

            Method collapse = Class.forName("android.app.StatusBarManager").getMethod("collapsePanels");
            collapse.setAccessible(true);
            collapse.invoke(statusBarManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    // 通知栏文本颜色检测：通过 NotificationCompat 构建的通知布局获取标题颜色
    private static int getTextColorFromCompatNotification(Context context) {
        // An empty compat notification is built only to get the default content layout; without a
        // contentView, black is returned, and isDarkNotificationBackground then answers false.
        Notification notification = new NotificationCompat.Builder(context).build();
        if (notification == null || notification.contentView == null) {
            return Color.BLACK;
        }
        // 获取通知栏的视图layout id
        int layoutId;
        layoutId = notification.contentView.getLayoutId();
        // 找到该中的title view，如果发现没有对应的id，就采用遍历的方式，获取该id
        ViewGroup notificationLayout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        TextView title = notificationLayout.findViewById(android.R.id.title);
        if (title == null) {
            // 未找到title，遍历收集所有TextView
            final List<TextView> textViews = new ArrayList<TextView>();
            traverseViews(notificationLayout, new Filter() {
                @Override
                public void filter(View v) {
                    if (v instanceof TextView) {
                        textViews.add((TextView) v);
                    }
                }
            });

            // 取字号最大的TextView作为title
            int maxSize = textViews.size();
            // Starting at the lowest int value lets any real text size win, and the strict > keeps
            // the first of several equally large views; with no TextView at all, get(0) throws,
            // and getNotificationTextColor catches that and returns 0.
            float maxTextSize = Integer.MIN_VALUE;
            int maxTextIndex = 0;

            for (int i = 0; i < maxSize; i++) {
                float temp = textViews.get(i).getTextSize();
                if (temp > maxTextSize) {
                    maxTextSize = temp;
                    maxTextIndex = i;
                }
            }

            // Changes only the detached copy; the color read next comes from the view's text
            // color, not its text.
            textViews.get(maxTextIndex).setText(getDummyTitle());
            return textViews.get(maxTextIndex).getCurrentTextColor();
        }

        return title.getCurrentTextColor();
    }

    // 通知栏文本颜色检测：通过 Notification.Builder 生成的通知视图获取标题颜色
    private static int getTextColorFromBuilderNotification(Context context) {
        try {
            Notification.Builder builder = new Notification.Builder(context);
            // Title and text both get the marker, so in the fallback scan both lines can match,
            // and the last one visited in depth-first order decides detectedColor.
            builder.setContentTitle(dummyTitle);
            builder.setContentText(dummyTitle);
            RemoteViews rv = builder.createContentView();
            if (rv == null) {
                return Color.BLACK;
            }
            // apply inflates the RemoteViews into real views; the new FrameLayout only acts as the
            // parent for inflation and is never attached.
            ViewGroup notificationLayout = (ViewGroup) rv.apply(context, new FrameLayout(context));
            TextView title = notificationLayout.findViewById(android.R.id.title);

            // 未找到title时，通过比对文本内容找到标题
            if (title == null) {
                traverseViews(notificationLayout, new Filter() {
                    @Override
                    public void filter(View v) {
                        TextView textView;
                        if (v instanceof TextView) {
                            textView = (TextView) v;
                            if (getDummyTitle().equals(textView.getText().toString())) {
                                setDetectedColor(textView.getCurrentTextColor());
                            }
                        }
                    }
                });

                return detectedColor;
            }

            return title.getCurrentTextColor();
        } catch (Throwable t) {
            MLog.logExceptionError(TAG, t);
            return Color.BLACK;
        }
    }

    // 通知栏文本颜色检测：调用公开API
    private static int getNotificationTextColor(Context context) {
        try {
            // An Activity context takes the compat path, and any other context, such as the
            // application's, takes the Builder path.
            if (context instanceof Activity) {
                return getTextColorFromCompatNotification(context);
            } else {// context is ApplicationContext
                return getTextColorFromBuilderNotification(context);
            }
        } catch (Throwable t) {
            MLog.logExceptionError(TAG, t);
            // 0 is fully transparent black; isColorSimilar forces the alpha to opaque, so it
            // counts as black and isDarkNotificationBackground answers false.
            return 0;
        }
    }

    private static boolean isColorSimilar(int color1, int color2) {
        // Forcing alpha to 0xFF makes colors that differ only in transparency compare as equal.
        color1 = 0xFF000000 | color1;
        color2 = 0xFF000000 | color2;
        // If reading the channels throws, distance stays 0, which counts as similar to black.
        double distance = 0.0d;
        try {
            int redDistance = Color.red(color1) - Color.red(color2);
            int greenDistance = Color.green(color1) - Color.green(color2);
            int blueDistance = Color.blue(color1) - Color.blue(color2);
            distance = Math.sqrt(redDistance * redDistance + greenDistance * greenDistance
                    + blueDistance * blueDistance);
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }

        return distance < COLOR_DISTANCE_THRESHOLD;
    }

    public static boolean isDarkNotificationBackground(Context context) {
        try {
            // True when the title color is at least 180 away from black; e.g. white text gives ≈
            // 441.7, so the result is true.
            return !isColorSimilar(Color.BLACK, getNotificationTextColor(context));
        } catch (Exception e) {
            MLog.logExceptionError(TAG, e);
            return false;
        }
    }

    /**
     * 通知栏功能是否打开：采用公开API NotificationManagerCompat
     *
     * @return true ：通知栏功能打开，false：通知栏功能关闭
     */
    public static boolean isAppNotificationsEnabled() {
        // Uses the application context from BasicConfig instead of a caller-given one, unlike
        // getNotificationEnabledState.
        return NotificationManagerCompat.from(BasicConfig.getInstance()
                .getAppContext()).areNotificationsEnabled();
    }

    /**
     * 通知栏功能是否打开
     *
     * @return true ：通知栏功能打开，false：通知栏功能关闭
     */
    public static boolean isNotificationsEnabled(Context context) {
        // 1 is STATE_ENABLED; getNotificationEnabledState returns only ENABLED or DISABLED, so
        // this gives the same answer as areNotificationsEnabled for the given context.
        return getNotificationEnabledState(context) == 1;
    }

    /**
     * 获取某渠道的app通知栏状态，渠道不存在时返回app整体的通知栏状态
     *
     * @return true ：onChannel通知栏功能打开，false：OnChannel通知栏功能关闭
     */
    public static boolean isChannelEnabled(String channelID) {
        NotificationManager notificationManager = (NotificationManager) BasicConfig.getInstance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            // A channel the user has switched off has importance IMPORTANCE_NONE; any other level
            // counts as enabled.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelID);

            if (notificationChannel != null) {
                return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }

        // Reached when the manager or the channel is null, so an unknown channel id reports the
        // app-wide setting.
        return NotificationsUtils.isAppNotificationsEnabled();
    }

    /**
     * 获取App的通知栏状态
     *
     * @return App的通知栏状态
     */
    public static int getNotificationEnabledState(Context context) {
        boolean hasPermission = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (hasPermission) {
            return STATE_ENABLED;
        }
        return STATE_DISABLED;
    }

    private static void traverseViews(View view, Filter filter) {
        if (view == null || filter == null) {
            return;
        }
        // Pre-order, depth first: the filter sees a group before its children, and the children in
        // index order.
        filter.filter(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                traverseViews(group.getChildAt(i), filter);
            }
        }
    }

    /**
     * Callback run on each view that traverseViews reaches; results leave it through captured
     * collections or static state, as in the two color readers.
     */
    public interface Filter {
        void filter(View v);
    }

    /**
     * 打开App的通知栏设置页，失败时打开App的详情页
     */
    public static void openNotificationSettings(Context context) {
        try {
            // The app notification settings screen is chosen by its action string; if starting it
            // throws, e.g. when no activity handles that action, the catch opens the app's details
            // page instead.
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            //兼容
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package URI built from the package name selects which app's details page is
            // shown.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }

    }
}
