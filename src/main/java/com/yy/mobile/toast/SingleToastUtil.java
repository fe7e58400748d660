/*
 * Shows toasts while suppressing rapid repeats of the same text. Static state shared by every show
 * method records the last text and when it was shown. A call with the same text as lastText shows
 * nothing and returns null unless more than interval milliseconds have passed, while a new text is
 * shown at once and restarts the timer. Every public helper except showCentered funnels into
 * showToastThrottled, showToastCore, showToastCoreDuration or showToastCoreOffset. These differ in
 * context choice, gravity, offsets, duration and whether exceptions are caught, and setConfig
 * switches showToast and showDefaultToast to the centered path.
 */
package com.yy.mobile.toast;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.log.MLog;

import java.lang.reflect.Field;

public class SingleToastUtil{
    /**
     * Wall-clock milliseconds of the last toast the throttle let through; 0 before any toast has
     * been shown.
     */
    private static long lastShowTime = 0;

    /**
     * Text of the last shown toast; null means nothing has been shown yet, so the next call skips
     * the repeat check.
     */
    private static String lastText = null;
    /**
     * Set only by setConfig; when true, showToast and showDefaultToast route to showCenteredToast.
     */
    private static boolean centered = false;

    public static class ToastConfig {
        public boolean centered;
    }

    /**
     * Reaches through reflection into the toast's mTN object and its mParams, then overwrites the
     * whole flag set with NOT_FOCUSABLE and KEEP_SCREEN_ON, which clears any flag set earlier. A
     * missing field throws, and the exception is logged without changing the toast. If mParams is
     * not a LayoutParams, nothing happens.
     */
    private static void addClickableFlag(Toast toast) {
        try{
            Object mTN = getReflectField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getReflectField(mTN, "mParams");
                if (mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams wmd = (WindowManager.LayoutParams) mParams;
                    wmd.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                }
            }
        }catch (Exception e){
            MLog.logErrorWithThrowable("SingleToastUtil", "addClickableFlag error", e);
        }
    }

    private static Object getReflectField(Object target, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException when the field is absent.
        Field field = target.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(target);
        }
        return null;
    }

    /**
     * Both branches show through showToast. Once a previous text exists, lastText is also set to
     * text afterwards, both directly and through setLastText.
     */
    public static void showText(Context context,String text){
        if (lastText == null) {
            showToast(context, text);
        } else {
            showToast(context, text);
            lastText = text;
            setLastText(text);
        }
    }

    /**
     * A null config leaves the current setting unchanged.
     */
    public static void setConfig(ToastConfig config) {
        if (config != null) {
            centered = config.centered;
        }
    }

    /**
     * Only String values are stored; any other CharSequence leaves lastText unchanged.
     */
    private static void setLastText(CharSequence text) {
        synchronized (SingleToastUtil.class) {
            if (text instanceof String) {
                lastText = (String) text;
            }
        }
    }

    /**
     * Uses the current activity unless it is null or finishing, otherwise the application context.
     * It bypasses the throttle and does not update lastText or lastShowTime.
     */
    public static void showCentered(String msg) {
        Activity activity = YYActivityManager.INSTANCE.getCurrentActivity();
        Context context = activity != null && !activity.isFinishing()
                ? activity : BasicConfig.getInstance().getAppContext();
        try{
            Toast.makeWithHelper(context, msg, Toast.LENGTH_LONG,
                    new ToastCustomHelper.CenterTextCustomHelper()).show();
        }catch (Exception e){
            MLog.logErrorWithThrowable("SingleToastUtil", "showCenteredTxtToast error", e);
        }
    }

    /**
     * Resolves the string against the application context, so the throttle compares the resolved
     * text.
     */
    public static Toast showAppResToast(int stringResId) {
        Context context = BasicConfig.getInstance().getAppContext();
        return showToast(context,context.getString(stringResId));
    }

    public static Toast showResToast(Context context, int stringResId) {
        return showToast(context,context.getString(stringResId));
    }

    /**
     * The context argument is unused on the centered path, and showToastThrottled picks its own
     * context anyway. With the 3000 ms interval, repeating the same text within three seconds
     * shows nothing and returns null.
     */
    public static Toast showToast(Context context, String msg) {
        if (centered) {
            return showCenteredToast(msg);
        } else {
            return showToastThrottled(context, msg, 3000L);
        }
    }

    /**
     * The context parameter is not read; the toast uses the current activity, or the application
     * context when there is no activity or it is finishing. Exceptions are logged and produce
     * null, including the NullPointerException from a null msg once lastText is set.
     */
    public static Toast showToastThrottled(Context context, String msg, long interval) {
        try {
            Activity activity = YYActivityManager.INSTANCE.getCurrentActivity();
            Context toastContext = activity;
            if(activity==null||activity.isFinishing()){
                toastContext = BasicConfig.getInstance().getAppContext();
            }
            Toast toast = null;
            // First toast ever: there is no repeat check, only a guard against a null context.
            if (lastText == null) {
                if (toastContext == null) {
                    return null;
                }
                // lastText is stored before the toast is built, so if building or showing throws,
                // the text still counts as last shown while lastShowTime keeps its old value.
                lastText = msg;
                toast = Toast.makeDefault(toastContext,
                        msg, Toast.LENGTH_LONG);
                toast.show();
                lastShowTime = System.currentTimeMillis();
            } else {
                if (msg.equals(lastText)) {
                    long time = System.currentTimeMillis();
                    // Example with interval 3000: text A shown at t=1000. A again at t=3500 gives
                    // 2500, not above 3000, so nothing is shown and lastShowTime stays 1000. A at
                    // t=4001 gives 3001, so it shows and lastShowTime becomes 4001.
                    if (time - lastShowTime > interval) {
                        lastShowTime = time;
                        toast = Toast.makeDefault(toastContext,
                                msg, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    // A different text always shows and restarts the interval from now.
                    lastShowTime = System.currentTimeMillis();
                    lastText =msg;
                    toast = Toast.makeDefault(toastContext,
                            msg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            return toast;
        }catch (Exception e){
            MLog.logErrorWithThrowable("SingleToastUtil", "showToast", e);
        }
        return null;
    }

    public static Toast showDefaultToast(String msg) {
        if (centered) {
            return showCenteredToast(msg);
        } else {
            // showToast checks centered again, finds it false and throttles with 3000 ms.
            return showToast(BasicConfig.getInstance().getAppContext(), msg);
        }
    }

    /**
     * This wrapper and the three below fix the interval at 3000 ms.
     */
    public static Toast showToastWithGravity(String text, final View customView, final int gravity) {
        return showToastCore(text,customView,3000L,gravity,false);
    }

    public static Toast showToastWithDuration(String text, final View customView, final int gravity, final int duration) {
        return showToastCoreDuration(text,customView,3000L,gravity,false,duration);
    }

    public static Toast showToastWithOffset(String text, final View customView, final int gravity, final int duration, final int xOffset, final int yOffset) {
        return showToastCoreOffset(text,customView,3000L,gravity,false,duration,xOffset,yOffset);
    }

    public static Toast showToastWithFlag(String text, final View customView, final int gravity, boolean hasFlag) {
        return showToastCore(text,customView,3000L,gravity,hasFlag);
    }

    /**
     * Uses the same throttle and context choice as showToastThrottled. It adds gravity with zero
     * offsets, an optional replacement view and, when hasFlag is set, a call to addClickableFlag
     * before show. Exceptions are logged and produce null.
     */
    public static Toast showToastCore(String msg, View customView, long interval, int gravity, boolean hasFlag) {
        try {
            Activity activity = YYActivityManager.INSTANCE.getCurrentActivity();
            Context toastContext = activity;
            if(activity==null||activity.isFinishing()){
                toastContext = BasicConfig.getInstance().getAppContext();
            }
            Toast toast = null;
            if (lastText == null) {
                if (toastContext == null) {
                    return null;
                }
                lastText = msg;
                toast = Toast.makeDefault(toastContext,
                        msg, Toast.LENGTH_LONG);
                // Without customView, the view built by makeDefault stays in place.
                if (customView!=null) {
                    toast.setView(customView);
                }
                toast.setGravity(gravity, 0, 0);
                if(hasFlag){
                    addClickableFlag(toast);
                }
                toast.show();
                lastShowTime = System.currentTimeMillis();
            } else {
                if (msg.equals(lastText)) {
                    long time = System.currentTimeMillis();
                    if (time - lastShowTime > interval) {
                        lastShowTime = time;
                        toast = Toast.makeDefault(toastContext,
                                msg, Toast.LENGTH_LONG);
                        toast.setGravity(gravity, 0, 0);
                        if (customView!=null) {
                            toast.setView(customView);
                        }
                        if(hasFlag){
                            addClickableFlag(toast);
                        }
                        toast.show();
                    }
                } else {
                    lastShowTime = System.currentTimeMillis();
                    lastText =msg;
                    toast = Toast.makeDefault(toastContext, msg, Toast.LENGTH_LONG);
                    toast.setGravity(gravity, 0, 0);
                    if (customView!=null) {
                        toast.setView(customView);
                    }
                    if(hasFlag){
                        addClickableFlag(toast);
                    }
                    toast.show();
                }
            }
            return toast;
        }catch (Exception e){
            MLog.logErrorWithThrowable("SingleToastUtil", "showToast error", e);
        }
        return null;
    }

    /**
     * Always uses the application context, never the activity, and passes duration through instead
     * of LENGTH_LONG. There is no try block, so any failure while building or showing reaches the
     * caller, as does a null msg once lastText is set.
     */
    public static Toast showToastCoreDuration(String msg, View customView, long interval, int gravity, boolean hasFlag,int duration) {
        Toast toast = null;
        if (lastText == null) {
            // Only the first-ever call checks the application context for null.
            if (BasicConfig.getInstance().getAppContext() == null) {
                return null;
            }
            lastText = msg;
            toast = Toast.makeDefault(BasicConfig.getInstance().getAppContext(),
                    msg, duration);
            if (customView!=null) {
                toast.setView(customView);
            }
            toast.setGravity(gravity, 0, 0);
            if(hasFlag){
                addClickableFlag(toast);
            }
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            if (msg.equals(lastText)) {
                long time = System.currentTimeMillis();
                if (time - lastShowTime > interval) {
                    lastShowTime = time;
                    toast = Toast.makeDefault(BasicConfig.getInstance().getAppContext(),
                            msg, duration);
                    toast.setGravity(gravity, 0, 0);
                    if (customView!=null) {
                        toast.setView(customView);
                    }
                    if(hasFlag){
                        addClickableFlag(toast);
                    }
                    toast.show();
                }
            } else {
                lastShowTime = System.currentTimeMillis();
                lastText =msg;
                toast = Toast.makeDefault(BasicConfig.getInstance().getAppContext(), msg, duration);
                toast.setGravity(gravity, 0, 0);
                if (customView!=null) {
                    toast.setView(customView);
                }
                if(hasFlag){
                    addClickableFlag(toast);
                }
                toast.show();
            }
        }
        return toast;
    }

    /**
     * Same as showToastCoreDuration, except that xOffset and yOffset are handed to setGravity on
     * every branch.
     */
    public static Toast showToastCoreOffset(String msg, View customView, long interval, int gravity, boolean hasFlag,int duration,int xOffset,int yOffset) {
        Toast toast = null;
        if (lastText == null) {
            if (BasicConfig.getInstance().getAppContext() == null) {
                return null;
            }
            lastText = msg;
            toast = Toast.makeDefault(BasicConfig.getInstance().getAppContext(),
                    msg, duration);
            if (customView!=null) {
                toast.setView(customView);
            }
            toast.setGravity(gravity, xOffset, yOffset);
            if(hasFlag){
                addClickableFlag(toast);
            }
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            if (msg.equals(lastText)) {
                long time = System.currentTimeMillis();
                if (time - lastShowTime > interval) {
                    lastShowTime = time;
                    toast = Toast.makeDefault(BasicConfig.getInstance().getAppContext(),
                            msg, duration);
                    toast.setGravity(gravity, xOffset, yOffset);
                    if (customView!=null) {
                        toast.setView(customView);
                    }
                    if(hasFlag){
                        addClickableFlag(toast);
                    }
                    toast.show();
                }
            } else {
                lastShowTime = System.currentTimeMillis();
                lastText =msg;
                toast = Toast.makeDefault(BasicConfig.getInstance().getAppContext(), msg, duration);
                toast.setGravity(gravity, xOffset, yOffset);
                if (customView!=null) {
                    toast.setView(customView);
                }
                if(hasFlag){
                    addClickableFlag(toast);
                }
                toast.show();
            }
        }
        return toast;
    }

    /**
     * Chain: showCenteredToastTimed with 3000 ms, then showCenteredToastView with no custom view,
     * then showToastCore with Gravity.CENTER and no flag. It shares throttle state with every
     * other path, so a centered repeat is suppressed after a plain toast of the same text.
     */
    public static Toast showCenteredToast(String msg) {
        return showCenteredToastTimed(msg, 3000L);
    }

    public static Toast showCenteredToastTimed(String msg, long interval) {
        return showCenteredToastView(msg, null, interval);
    }

    public static Toast showCenteredToastView(String msg, View customView, long interval) {
        return showToastCore(msg,customView,interval,Gravity.CENTER,false);
    }
}
