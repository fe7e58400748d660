/*
 * Answers screen and window questions for the app: unit conversions between px, dp and sp, screen
 * and bar sizes, notch and navigation-bar detection, night mode, orientation and status-bar
 * styling. Static methods read the app context from BasicConfig, or a passed Context or Window, on
 * each call. The conversions and side lengths come from a lazily created singleton whose
 * constructor captures the app display metrics once. The static statusBarHeight cache is filled
 * from system resources by getStatusBarHeight. updateDecorSizes overwrites that cache with an
 * activity-density-adjusted value and records the measured decor view size read by getDecorWidth
 * and getDecorHeight.
 */
package com.yy.mobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.log.MLog;

import java.lang.reflect.Method;

/**
 * 屏幕的一些帮助类，比如 dp和px 转换
 */
public class ScreenUtil {
    private static final String TAG = "ScreenUtil";

    /**
     * Runs after the field initializers, so displayMetrics is already read from the app context.
     * The short and long sides use min and max, so they do not depend on the orientation at
     * creation: 1080x2340 and 2340x1080 both give 1080 and 2340.
     */
    private ScreenUtil() {
        density = displayMetrics.density;
        shortSidePixels = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        longSidePixels = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Created on the first getInstance call and then reused; every instance method reads density
     * and sizes from it.
     */
    private static ScreenUtil instance;
    /**
     * Read once per instance from the app context's resources; getScreenWidth, getScreenHeight and
     * getDisplayMetrics2 return this object's values.
     */
    private DisplayMetrics displayMetrics = BasicConfig.getInstance().getAppContext().getResources().getDisplayMetrics();

    /**
     * Android's baseline density dpi, at which one dp equals one pixel.
     */
    public static final int DEFAULT_DENSITY_DPI = 160;

    /**
     * Android's extra-extra-extra-high density dpi, four times the baseline.
     */
    public static final int XXXHIGH_DENSITY_DPI = 640;

    /**
     * 屏幕像素密度
     */
    private float density = 0;
    /**
     * 屏幕短边像素
     */
    private int shortSidePixels = 0;

    /**
     * 屏幕长边像素
     */
    private int longSidePixels = 0;

    /**
     * DecorView 测量尺寸
     */
    private int decorViewWidth = 0;
    /**
     * Both decor sizes stay 0 until updateDecorSizes reads the measured decor view of an activity.
     */
    private int decorViewHeight = 0;

    // 状态栏高度
    private static int statusBarHeight;

    /**
     * Either color argument is applied only when it is a positive resource id, so passing 0 skips
     * it. A null window, app context or decor view is logged and the method returns before any
     * change.
     */
    @SuppressLint("ResourceType")
    public static void updateStatusBar(Window window, final @ColorRes int statusBarColor, final @ColorRes int backgroundColorRes) {
        if (window == null) {
            MLog.logDebugMessage("updateStatusBar", "window is null");
            return;
        }
        final Context appContext = BasicConfig.getInstance().getAppContext();
        if (appContext == null) {
            MLog.logDebugMessage("updateStatusBar", "context is null");
            return;
        }
        final View decorView = window.getDecorView();
        if (decorView == null) {
            MLog.logDebugMessage("updateStatusBar", "decorView is null");
            return;
        }
        // The background color is set in a runnable posted to the decor view, so it runs later on
        // that view's thread, while the flags and status bar color below are applied at once.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (backgroundColorRes > 0 && appContext.getResources() != null) {
                    Resources resources = appContext.getResources();
                    if (resources != null && decorView != null) {
                        decorView.setBackgroundColor(resources.getColor(backgroundColorRes));
                    }
                }
            }
        });
        // A status bar color only takes effect when the window draws system bar backgrounds and is
        // not translucent, so both flags are set before setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (statusBarColor > 0) {
            window.setStatusBarColor(ContextCompat.getColor(appContext, statusBarColor));
        }
    }


    /**
     * Starts from the framework bool config_showNavigationBar, which counts as false if its id is
     * 0. The system property qemu.hw.mainkeys then overrides it: "1" means hardware keys, so
     * false, and "0" means true; any other value keeps the config result.
     */
    public static boolean hasSoftNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean result = id > 0 && resources.getBoolean(id);

        try {
            // SystemProperties is read by reflection; get is static, so the receiver passed to
            // invoke is ignored. Any failure is logged and leaves the config result in place.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                result = false;
            } else if ("0".equals(navBarOverride)) {
                result = true;
            }
        } catch (Exception e) {
            MLog.logExceptionError(TAG,e);
        }
        return result;
    }

    /**
     * Created lazily on the first call; the captured display values then stay fixed for the life
     * of the instance.
     */
    public static ScreenUtil getInstance() {
        if (null == instance) {
            instance = new ScreenUtil();
        }
        return instance;
    }


    /**
     * 获取真实的屏幕高度
     * @param context 不能为null
     * @return 真实屏幕高度
     */
    public static int getRealScreenHeight(@NonNull Context context){
        // Real metrics include system decorations such as the status and navigation bars. Without
        // a window manager the new DisplayMetrics stays zeroed and 0 is returned.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null){
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        }
        return dm.heightPixels;
    }
    
    public static int getStatusBarHeight() {
        try {
            // 0 means not yet read, so the system dimen is looked up until a non-zero value is
            // cached. If the dimen is missing, 0 is returned and the lookup repeats on the next
            // call.
            if (statusBarHeight == 0) {
                int statusBarHeightId = Resources.getSystem().getIdentifier(
                        "status_bar_height", "dimen", "android");
                if (statusBarHeightId > 0) {
                    statusBarHeight = Resources.getSystem().getDimensionPixelSize(statusBarHeightId);
                }
            }

            return statusBarHeight;
        } catch (Throwable e) {
            // On any failure the height is computed for the current activity when there is one;
            // otherwise the cached value, possibly 0, is returned.
            MLog.logDebugMessage(TAG, "挂了 getStatusBarHeight" + e);
            Activity currentActivity = YYActivityManager.INSTANCE.getCurrentActivity();
            if (currentActivity != null) {
                return getStatusBarHeightForActivity(currentActivity);
            } else {
                return statusBarHeight;
            }
        }
    }

    /**
     * 根据activity所在显示器的屏density获取对应的状态栏高度
     *
     * @return       statusBarHeight pixel
     */
    private static int getStatusBarHeightForActivity(Activity activity) {
        if (null == activity) {
            return 0;
        }

        try {
            int statusBarHeightId = Resources.getSystem().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                int statusBarHeightWithActivity = activity.getResources().getDimensionPixelSize(statusBarHeightId);
                int statusBarHeightWithSystem = Resources.getSystem().getDimensionPixelSize(statusBarHeightId);
                // When the activity resolves the dimen to more pixels than the system does, the
                // activity value is scaled by system density over activity density. Example: 72 px
                // at activity density 3.0 with system density 2.75 gives 72*2.75/3 = 66.0, plus
                // 0.5, so 66.
                if (statusBarHeightWithSystem >= statusBarHeightWithActivity) {
                    return statusBarHeightWithSystem;
                } else {
                    float densityWithActivity = activity.getResources().getDisplayMetrics().density;

                    float densityWithSystem = Resources.getSystem().getDisplayMetrics().density;

                    // 计算对应系统密度的状态栏高度
                    float densityAdjustedStatusBarHeight = statusBarHeightWithActivity * densityWithSystem / densityWithActivity;

                    // Adds or subtracts 0.5 before the int cast, so the result rounds half away
                    // from zero instead of truncating.
                    float v = densityAdjustedStatusBarHeight >= 0 ? densityAdjustedStatusBarHeight + 0.5f : densityAdjustedStatusBarHeight - 0.5f;

                    return (int) v;
                }
            }
        } catch (Resources.NotFoundException e) {
        }
        // Reached when the dimen id is 0 or the resource is not found.
        return 0;
    }

    /**
     * The measured size is 0 until the decor view has been through a measure pass.
     */
    private int getDecorViewHeight(Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredHeight();
    }

    private int getDecorViewWidth(Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredWidth();
    }

    /**
     * Calls a static hasNotchInScreen, loaded by name through the context's class loader. Any
     * failure, including the class being absent, ends in false.
     */
    private static boolean hasHuaweiNotch(Context ctx) {
        try {
            // 加载华为刘海屏相关类
            ClassLoader cl = ctx.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            //获取某个静态(static)方法
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            //调用方法
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * 判断是否是刘海屏
     */
    public static boolean hasNotchScreen(Activity activity) {
        // The vendor check runs first but only decides the result when the platform reports no
        // cutout.
        boolean hasNotchAtHuawei = hasHuaweiNotch(activity);
        MLog.logPrintFormat(TAG, "#hasNotchScreen hasNotchAtHuawei = %s", hasNotchAtHuawei);
        try {
            DisplayCutout displayCutout;
            // If the decor view has no root insets yet, the exception is caught and false is
            // returned, which also discards the vendor result.
            displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                return true;
            }
            return hasNotchAtHuawei;
        } catch (Exception e) {
            MLog.logInfo(TAG, "#hasNotchScreen e : " + e);
        }
        return false;
    }

    public static void setImmersiveMode(Window window) {
        if (window == null) {
            return;
        }
        // The window is made non-focusable while the system UI visibility changes, then focusable
        // again right after. The sticky flag lets the hidden navigation bar reappear briefly on a
        // swipe and hide again.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide navigation bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 是否是横屏
     *
     * @return
     */
    public static boolean isLandscape() {
        int orientation = BasicConfig.getInstance().getAppContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 是否是黑夜模式
     * @return true：是
     */
    public static boolean isNightMode() {
        int uiMode = BasicConfig.getInstance().getAppContext().getResources().getConfiguration().uiMode;

        // uiMode packs several fields, so the night bits are masked out before the comparison.
        return ((uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * Returns false when no PowerManager is available.
     */
    public boolean isScreenOn(Context context) {
        boolean isScreenOn = false;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            isScreenOn = pm.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * Truncates toward zero; for example, 0.25 of a 2340 px long side gives 585.
     */
    public int percentOfLongSideToPx(float percent) {
        return (int) (percent * getLongSidePixels());
    }

    public int percentOfShortSideToPx(float percent) {
        return (int) (percent * getShortSidePixels());
    }

    /**
     * 像素转dp
     *
     * @param pxValue
     * @return
     */
    public int pxToDp(float pxValue) {
        // Adds 0.5 before the cast to round to the nearest value for non-negative input. Example:
        // 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, so 33.
        return (int) (pxValue / density + 0.5f);
    }


    public int pxToDpInt(int pxValue) {
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * sp转像素
     *
     * @param spValue
     * @return
     */
    public int spToPx(float spValue) {
        // scaledDensity is read on every call, so it follows the current font scale, unlike
        // density, which is fixed at construction. Example: 14 sp at 3.3 gives 46.2 + 0.5, so 46.
        final float fontScale = BasicConfig.getInstance().getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 唤醒锁屏 带参数
     *
     * @param context
     */
    public void wakeupScreen(Context context) {
        try {
            boolean isScreenOn = this.isScreenOn(context);
            MLog.logInfo(TAG, "isScreenOn:" + isScreenOn);
            // Does nothing when the screen is already on.
            if (isScreenOn) {
                return;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
            // released right away, and the 1000 ms timeout caps how long it can be held.
            PowerManager.WakeLock wake = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wake.acquire(1000);
            wake.release();
            MLog.logInfo(TAG, "wakeupScreen");
        } catch (Throwable error) {
            // Any failure, including a missing PowerManager, is only logged at debug level.
            MLog.logDebugMessage(TAG, "wakeupScreen exception:" + Log.getStackTraceString(error));
        }
    }

    public int dpToPx(float dpValue) {
        // Example: 16 dp at density 2.75 gives 44.0 + 0.5, so 44.
        return (int) (dpValue * density + 0.5f);
    }


    public int dpToPxInt(int dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Returns {width, height} of the content view, or {0, 0} when the window or content view is
     * missing; before layout the view also reports 0.
     */
    public int[] getContentViewSize(@NonNull Activity context) {
        int[] size = {0, 0};
        Window window = context.getWindow();
        if (window == null) {
            return size;
        }

        View view = window.findViewById(android.R.id.content);
        if (view == null) {
            return size;
        }

        size[0] = view.getWidth();
        size[1] = view.getHeight();
        return size;
    }

    public float getDensity() {
        return density;
    }

    public DisplayMetrics getDisplayMetrics2() {
        return displayMetrics;
    }

    public int getLongSidePixels() {
        return longSidePixels;
    }


    /**
     * 获取屏幕尺寸：宽、去掉状态栏和导航栏的高（像素），宽、去掉状态栏的高（dp）
     *
     * @return 长度为4的数组
     */
    public int[] getScreenSize() {
        WindowManager wm = (WindowManager) BasicConfig.getInstance().getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();

        if (wm != null) {
            // getMetrics gives the app's display area, which can leave out system decorations,
            // unlike the real metrics in getRealScreenHeight.
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }

        // Index 0 is width in px, 1 is height in px minus the status and navigation bars, 2 is
        // width in dp and 3 is height in dp minus only the status bar. Example: 1080x2200 at
        // density 2.75 with bars of 66 and 132 px gives {1080, 2002, 392, 776}.
        return new int[]{
                outMetrics.widthPixels,
                outMetrics.heightPixels - getStatusBarHeight() - getNavigationBarHeight(),
                (int) (outMetrics.widthPixels / outMetrics.density),
                (int) ((outMetrics.heightPixels - getStatusBarHeight()) / outMetrics.density)
        };
    }

    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public int getShortSidePixels() {
        return shortSidePixels;
    }

    public int getDecorHeight() {
        return decorViewHeight;
    }

    public int getDecorWidth() {
        return decorViewWidth;
    }

    /**
     * 是否有NavBar
     *
     * @param context
     * @return
     */
    public boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // Uses the same override order as hasSoftNavigationBar. When config_showNavigationBar is
        // absent, it falls back to whether the device lacks a permanent menu key.
        if (id != 0) {
            boolean hasNavBar = resources.getBoolean(id);
            String mainKeys = getMainKeysProperty();
            if ("1".equals(mainKeys)) {
                return false;  // 使用实体按键，没有navbar
            } else if ("0".equals(mainKeys)) {
                return true;  // 有navbar
            } else {
                return hasNavBar;
            }
        } else {
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }


    /**
     * 读取系统属性 qemu.hw.mainkeys
     *
     * @return 属性值，读取失败时为 null
     */
    public String getMainKeysProperty() {
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            // Uses getDeclaredMethod with setAccessible and a null receiver for the static get.
            // Any Throwable is logged and null is returned, which hasNavigationBar treats as no
            // override.
            Method getMethod = classType.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);
            return (String) getMethod.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
            MLog.logErrorWithThrowable(TAG, "", e);
        }
        return null;
    }


    /**
     * 获取navigationbar高度
     * @return
     */
    public int getNavigationBarHeight() {
        int result = 0;
        // Stays 0 unless hasNavigationBar reports a bar for the app context and the framework
        // dimen exists.
        if (hasNavigationBar(BasicConfig.getInstance().getAppContext())) {
            Resources res = BasicConfig.getInstance().getAppContext().getResources();
            int resourceId = res.getIdentifier("navigation_bar_height","dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        MLog.logPrintFormat(TAG, "getNavigationBarHeight %d", result);
        return result;
    }


    /**
     * Call this after the activity's decor view is measured. It fills the decor sizes and replaces
     * the shared status bar cache with the density-adjusted value; if that value is 0,
     * getStatusBarHeight looks the height up again.
     */
    public void updateDecorSizes(Activity activity) {
        if (null == activity) {
            return;
        }
        decorViewWidth = getDecorViewWidth(activity);
        decorViewHeight = getDecorViewHeight(activity);

        statusBarHeight = getStatusBarHeightForActivity(activity);
    }
}
