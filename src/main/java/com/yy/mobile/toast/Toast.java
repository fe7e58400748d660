package com.yy.mobile.toast;

import android.content.Context;

/**
 * The app's toast: an Android toast whose view the custom helper (ToastCustomHelper unless one is given) builds.
 */
public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }

    /** A toast of the text, shown through the helper that ToastCustomHelper holds. */
    public static Toast makeDefault(Context context, CharSequence text, int duration) {
        return makeWithHelper(context, text, duration, ToastCustomHelper.INSTANCE);
    }

    /** The framework's makeText: a toast of the text, as makeDefault() gives it. */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeDefault(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeDefault(context, context.getResources().getText(resId), duration);
    }

    /** A toast of the text, its view built by the given helper. */
    public static Toast makeWithHelper(Context context, CharSequence text, int duration, IToastCustomHelper helper) {
        Toast toast = new Toast(context);
        helper.show(context, toast, text);
        if (toast.getView() == null) {
            toast.setText(text);
        }
        toast.setDuration(duration);
        return toast;
    }
}
