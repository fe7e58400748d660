/*
 * Callback for a clicked view, plus a hook to style text paint.
 */
package com.yy.mobile.toast;

import android.text.TextPaint;
import android.view.View;

public interface ToastClickListener {

    boolean onClick(View widget);

    void applyTextPaint(TextPaint ds);
}
