/*
 * Groups unrelated app helpers. These cover privacy-gated removal of request parameters, calls
 * through to EncryptUtils and AllowPrivacyUtil, Gson parsing with a default value, date checks and
 * relative date labels, opening system settings or external URLs, and reflection into Intent and
 * FragmentManager. Two preference switches are cached in static fields on first call and never
 * read again. The date helpers accept seconds or milliseconds and guess the unit from the digit
 * count.
 */
package com.yy.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.DefaultRequestParam;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.mobile.util.perf.PreCommonPref;
import com.yy.mobile.util.taskexecutor.ReflectionHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MiscUtils {

    private static final String TAG = "MiscUtils";
    private static final String PRIVACY_PREFIX = "YY_PRIVACY_";
    private static Boolean threadOptCache = null;
    private static Boolean webviewDataOptCache = null;
    private static String cachedString;

    /**
     * Holds the eight request keys y0 to y7 that are removed while privacy is not allowed.
     * getPrivacyParamKeys returns this same list, so changes made by callers affect every later
     * removal.
     */
    private static final List<String> privacyParamKeys = new ArrayList<>();

        static {
        privacyParamKeys.add("y0");
        privacyParamKeys.add("y1");
        privacyParamKeys.add("y2");
        privacyParamKeys.add("y3");
        privacyParamKeys.add("y4");
        privacyParamKeys.add("y5");
        privacyParamKeys.add("y6");
        privacyParamKeys.add("y7");
    }

    /**
     * Any Throwable from parsing is logged and replaced by defaultValue.
     */
    public static <T> T fromJsonSafe(Gson gson, String json, Class<T> classOfT, T defaultValue) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (Throwable e) {
            MLog.logWarn(TAG, "報錯：" + e);
            return defaultValue;
        }
    }

    /**
     * This method and the encode and decode methods below each pass the argument to a single
     * EncryptUtils call and return its result unchanged.
     */
    public static String encryptValue(String decrypted) {
        return EncryptUtils.decrypt(decrypted);
    }

    @Deprecated
    public static String legacyValue(String text) throws Exception {
        return "";
    }

    public static String encodeValue(String text) {
        return EncryptUtils.encrypt(text);
    }

    public static String decodeValue(String encodedText) {
        return EncryptUtils.encryptIfAllowed(encodedText);
    }

    /**
     * Does nothing once privacy is allowed. Otherwise it removes every key from
     * getPrivacyParamKeys, whether present or not.
     */
    public static void removePrivacyParams(DefaultRequestParam params) {
        if (!isPrivacyAllowed()) {
            for (String privacyKey : getPrivacyParamKeys()) {
                params.remove(privacyKey);
            }
        }
    }

    public static void removePrivacyFromMap(Map map) {
        if (!isPrivacyAllowed()) {
            for (String privacyKey : getPrivacyParamKeys()) {
                map.remove(privacyKey);
            }
        }
    }

    public static String getEncryptKey() {
        return EncryptUtils.getEncryptKey();
    }

    public static String intentToShortString(Intent intent) {
        if (intent == null) {
            return "intent is null";
        }

        // Calls Intent's toShortString(boolean, boolean, boolean, boolean) by reflection, with all
        // four flags set to true.
        Class<?>[] parameterTypes = new Class<?>[]{
                boolean.class, boolean.class, boolean.class, boolean.class
        };
        return (String) ReflectionHelper.invokeObjectMethod(intent, "toShortString", parameterTypes,
                new Object[]{Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE});
    }

    /**
     * Returns "" when there is no app context or HiidoSDK throws.
     */
    public static String getHdid() {
        try {
            if (BasicConfig.getInstance().getAppContext() != null) {
                return HiidoSDK.instance().getHdid(BasicConfig.getInstance().getAppContext());
            }
        } catch (Throwable e) {
            MLog.logWarn("HiidoSDK getHdid error: %s", e.toString());
        }
        return "";
    }

    public static boolean isPrivacyAllowed() {
        return AllowPrivacyUtil.isPrivacyAllowed();
    }

    public static boolean isLandscape() {
        return BasicConfig.getInstance().getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Non-positive times return false. One Time object is set to the given time, its fields are
     * saved, then it is reset to now. Matching year, month, day, hour and minute therefore means
     * both times fall in the same local minute.
     */
    public static boolean isSameMinute(long time) {
        if (time <= 0) {
            return false;
        }

        Time current = new Time();
        current.set(time);
        int year = current.year;
        int month = current.month;
        int monthDay = current.monthDay;
        int hour = current.hour;
        int minute = current.minute;
        current.set(System.currentTimeMillis());
        return year == current.year && month == current.month && monthDay == current.monthDay && hour == current.hour && minute == current.minute;
    }

    public static boolean isSameMonth(long time) {
        if (time <= 0) {
            return false;
        }

        Time current = new Time();
        current.set(time);
        int year = current.year;
        int month = current.month;
        current.set(System.currentTimeMillis());
        return (year == current.year) && (month == current.month);
    }

    /**
     * The first call reads the preference and caches it. Later calls return the cached value even
     * if the preference changes.
     */
    public static boolean isThreadOptOpen() {
        if (threadOptCache != null) {
            return threadOptCache;
        }

        boolean enabled = CommonPref.getInstance().getBoolean("thread_opt_config_switch", false);
        MLog.logInfo(TAG, "isThreadOptOpen: " + enabled);
        threadOptCache = enabled;
        return threadOptCache;
    }

    /**
     * Non-positive values return false before DateUtils.isToday is called.
     */
    public static boolean isToday(long time) {
        if (time <= 0) {
            return false;
        }

        return android.text.format.DateUtils.isToday(time);
    }

    /**
     * Cached the same way as isThreadOptOpen, so the context passed after the first call is not
     * used.
     */
    public static boolean isWebviewDataOptOpen(Context context) {
        if (webviewDataOptCache != null) {
            return webviewDataOptCache;
        }

        boolean enabled = PreCommonPref.getInstance(context).getBoolean("androidP_webview_data_opt", false);
        MLog.logInfo(TAG, "isWebviewDataOptOpen: " + enabled);
        android.util.Log.i(TAG, "isWebviewDataOptOpen: " + enabled);
        webviewDataOptCache = enabled;
        return webviewDataOptCache;
    }

    /**
     * 跳转系统设置页（用于 onActivityResult）
     */
    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        // Tries this app's details page first and falls back to the general settings screen. If
        // the fallback also fails, the first exception is logged.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            try {
                activity.startActivityForResult(new android.content.Intent(Settings.ACTION_SETTINGS), requestCode);
            } catch (Exception ex) {
                MLog.logErrorWithThrowable(TAG, "跳转系统设置失败", e);

            }
        }
    }

    /**
     * 跳转系统设置页（用于 ActivityResultLauncher）
     */
    public static void openAppSettingsWithLauncher(Context context, ActivityResultLauncher<Intent> launcher) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
            launcher.launch(intent);
        } catch (Exception e) {
            try {
                launcher.launch(new android.content.Intent(Settings.ACTION_SETTINGS));
            } catch (Exception ex) {
                MLog.logErrorWithThrowable(TAG, "跳转系统设置失败", e);
            }
        }
    }

    /**
     * 跳转系统设置页（简单 fallback）
     */
    public static void openAppSettingsSimple(Context context, ActivityResultLauncher<Intent> launcher) {
        // Unlike the launcher version above, the fallback launch is not guarded, so its exception
        // reaches the caller.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
            launcher.launch(intent);
        } catch (Exception e) {
            launcher.launch(new android.content.Intent(Settings.ACTION_SETTINGS));
        }
    }

    public static List<String> getPrivacyParamKeys() {
        return privacyParamKeys;
    }

    /**
     * 添加业务需要的隐私授权
     */
    public static void allowPrivacy() {
        AllowPrivacyUtil.allowPrivacy();
    }

    /**
     * 移除隐私授权
     */
    public static void revokePrivacyAllowance() {
        AllowPrivacyUtil.revokePrivacy();
    }

    /**
     * 根据时间间隔格式化日期
     *
     * @param time 时间戳
     */
    public static String formatRelativeDate(long time) {
        // Both times are reduced to local start-of-day seconds, so dividing each by 86400 and
        // subtracting counts calendar days regardless of the hour. A difference of 0, 1 or 2 gives
        // the Chinese label for today, yesterday or the day before. Any other value, future times
        // included, gets a yyyy.MM.dd date.
        long currentStartTime = startOfDayEpochSeconds(System.currentTimeMillis());
        long timeDiff = startOfDayEpochSeconds(time);
        long daysAgo = currentStartTime / 86400 - timeDiff / 86400;
        if (daysAgo == 0) {
            return "今天";
        } else if (daysAgo == 1) {
            return "昨天";
        } else if (daysAgo == 2) {
            return "前天";
        } else {
            // A value whose digit count differs from the current millisecond time is treated as
            // seconds, so a 10-digit value is multiplied by 1000 before formatting.
            if (String.valueOf(System.currentTimeMillis()).length() != String.valueOf(time).length()) {
                time = time * 1000;
            }
            SimpleDateFormat format = dateFormatHolder.get();
            // initialValue already supplies a format, so this branch acts only if the thread-local
            // was set to null.
            if (format == null) {
                format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                dateFormatHolder.set(format);
            }
            return format.format(new Date(time));
        }
    }

    /**
     * Uses the same digit-count test to accept seconds or milliseconds. Milliseconds are not
     * zeroed, but dividing by 1000 drops them, so the result is local midnight in epoch seconds.
     */
    public static long startOfDayEpochSeconds(long timestamp) {
        if (String.valueOf(timestamp).length() != String.valueOf(System.currentTimeMillis()).length()) {
            timestamp *= 1000;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Returns milliseconds, unlike startOfDayEpochSeconds. It steps back daysAgo calendar days and
     * zeroes hour, minute and second. The millisecond field keeps its current value, so the result
     * can be up to 999 ms after local midnight.
     */
    public static long startOfDaysAgoMillis(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void forceFragmentDebug(FragmentManager manager) {
        android.util.Log.e(TAG, "页面变白bug测试，后续需要删除");
        try {
            // getDeclaredField searches only the manager's own runtime class, not its
            // superclasses, and set(null, true) writes a static field. Both failure types are only
            // logged.
            Field fragmentManagerDebug = manager.getClass().getDeclaredField("DEBUG");
            fragmentManagerDebug.setAccessible(true);
            fragmentManagerDebug.set(null, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            android.util.Log.e(TAG, "错了?：" + e);
        } catch (IllegalAccessException e) {
            android.util.Log.e(TAG, "错了?：" + e);
        }
    }

    /**
     * Throws IllegalArgumentException for a null activity or an empty URL, and wraps any start
     * failure in one. If no exported activity resolves the URL, nothing starts and nothing is
     * thrown.
     */
    public static void openUrlExternally(Activity activity, String url) throws IllegalArgumentException{
        if(activity == null || TextUtils.isEmpty(url)){
            throw new IllegalArgumentException("null occur");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(url));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityInfo activityInfo = intent.resolveActivityInfo(activity.getPackageManager(), intent.getFlags());
        if(activityInfo != null && activityInfo.exported) {
            try{
                ContextCompat.startActivity(activity,intent,null);
            }catch (Throwable throwable){
                throw new IllegalArgumentException(throwable.getMessage());
            }
        }
    }

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance, built with the
     * default locale at that thread's first use.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        }
    };

}
