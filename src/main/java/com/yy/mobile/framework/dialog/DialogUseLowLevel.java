/*
 * Holds a switch shared by the whole process. When the switch is on, applyLowLevelWindowType makes
 * the given dialog's window a FIRST_SUB_WINDOW and clears FLAG_LAYOUT_NO_LIMITS from the window of
 * the activity behind the dialog's context. The switch starts false and changes only through
 * setUseLowLevel, so until then applying it only runs the null checks.
 */
package com.yy.mobile.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.yy.mobile.util.log.MLog;

public class DialogUseLowLevel {
    private static boolean useLowLevel = false;

    /**
     * Unwraps ContextWrapper bases until it reaches an Activity, at most maxRecursive times. With
     * 4, an activity up to four wrappers deep is reached; any other context ends the walk without
     * a change.
     */
    private static void clearSubWindowFlag(Context context, int maxRecursive) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
                    //去掉父window的FLAG_LAYOUT_NO_LIMITS标记
                    window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        } else if (context instanceof ContextWrapper && maxRecursive > 0) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            clearSubWindowFlag(baseContext, maxRecursive - 1);
        }
    }

    public static boolean isUseLowLevel() {
        return useLowLevel;
    }

    public static void applyLowLevelWindowType(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // The parent flag is cleared before the type is set, on the activity found from the
        // dialog's context.
        if (isUseLowLevel()) {
            MLog.logInfo(logTag, "parseUseLowLevel FIRST_SUB_WINDOW");
            clearSubWindowFlag(dialog.getContext(), 4);
            window.setType(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
        }
    }

    public static void setUseLowLevel(boolean enabled) {
        MLog.logInfo(logTag, "setUseLowLevel useLowLevel = " + enabled);
        useLowLevel = enabled;
    }

    private static final String logTag = "DialogUseLowLevel";
}
