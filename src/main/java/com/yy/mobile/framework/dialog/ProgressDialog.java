/*
 * Shows a wait dialog with an optional message that can later be replaced by a percentage. The
 * shorter constructors delegate to the seven-argument one, defaulting backgroundColor to -1 (no
 * background change). onDialogCreated must run first, because it stores the Dialog and the message
 * TextView that setProgress writes to. Progress updates sent before that, or while the dialog is
 * hidden, are dropped. setMaxProgress needs a positive value before any percentage appears.
 */
package com.yy.mobile.framework.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.duowan.companion.base.R;

public class ProgressDialog implements IBaseDialog {
    private final String message;
    private final boolean cancelable;
    private final int styleFlag;
    private final boolean canceledOnTouchOutside;
    private final int backgroundColor;
    private final DialogInterface.OnDismissListener dismissListener;
    private final DialogInterface.OnCancelListener cancelListener;

    private TextView messageView;
    /**
     * Denominator for setProgress; it stays 0, and so suppresses percentages, until setMaxProgress
     * is called.
     */
    private int maxProgress = 0;
    private String messagePrefix;
    private Dialog dialog;

    public ProgressDialog() {
        this(null, false);
    }

    public ProgressDialog(CharSequence message) {
        this(message, false);
    }

    public ProgressDialog(CharSequence message, boolean cancelable) {
        this(message, cancelable, null);
    }

    public ProgressDialog(CharSequence message, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        // A null CharSequence stays null instead of becoming the text "null" that String.valueOf
        // would produce.
        this(message == null ? null : String.valueOf(message), cancelable, false, dismissListener);
    }

    public ProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside,
                          DialogInterface.OnDismissListener dismissListener) {
        this(message, cancelable, canceledOnTouchOutside, -1, 0, dismissListener, null);
    }

    public ProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside,
                          DialogInterface.OnDismissListener dismissListener,
                          DialogInterface.OnCancelListener cancelListener) {
        this(message, cancelable, canceledOnTouchOutside, -1, 0, dismissListener, cancelListener);
    }

    public ProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside, int backgroundColor,
                          DialogInterface.OnDismissListener dismissListener) {
        this(message, cancelable, canceledOnTouchOutside, backgroundColor, 0, dismissListener, null);
    }

    public ProgressDialog(String message, boolean cancelable, boolean canceledOnTouchOutside, int backgroundColor,
                          int styleFlag,
                          DialogInterface.OnDismissListener dismissListener,
                          DialogInterface.OnCancelListener cancelListener) {
        this.message = message;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.dismissListener = dismissListener;
        this.backgroundColor = backgroundColor;
        this.styleFlag = styleFlag;
        this.cancelListener = cancelListener;
    }

    private void applyBackground(Dialog dialog){
        Window win = dialog.getWindow();
        if (win == null) {
            return;
        }
        // Values are compared as signed ints. -1 is the default and leaves the window alone.
        // Because ARGB colors with alpha 0x80 or higher are negative, only colors whose int is 0
        // or above are applied: 0x7F000000 is applied, but opaque 0xFF000000 is not.
        if (backgroundColor > -1) {
            win.getDecorView().setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onDialogCreated(Dialog builder) {
        this.dialog = builder;
        applyBackground(builder);
        builder.setCancelable(cancelable);
        builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        builder.setContentView(getDialogId());
        Window window = builder.getWindow();
        window.setContentView(getDialogId());
        window.setBackgroundDrawableResource(R.color.h1);
        // The message view is looked up only after show(), once the content view is attached.
        builder.show();
        messageView = builder.findViewById(com.yy.mobile.framework.R.id.m1);
        // An empty message hides the text view; setProgress makes it visible again later.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        // Listeners are attached only when given, so any already set on the Dialog stay in place.
        if (dismissListener != null) {
            builder.setOnDismissListener(dismissListener);
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
    }

    @Override
    public int getDialogId() {
        return com.yy.mobile.framework.R.layout.o;
    }


    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        // Ignored before onDialogCreated, after the dialog closes, or while maxProgress is not
        // positive, which also rules out division by zero.
        if (dialog == null || !dialog.isShowing() || maxProgress <= 0) {
            return;
        }
        if (messageView != null) {
            // Integer math: progress 30 of 200 gives 30*100/200 = 15, shown as prefix + "15%", and
            // 1 of 3 truncates to 33%. A null prefix counts as empty.
            messageView.setText((messagePrefix == null ? "" : messagePrefix) + progress * 100 / maxProgress + "%");
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes effect on the next setProgress call; text already shown is not rewritten.
     */
    public void setMessagePrefix(String messagePrefix) {
        this.messagePrefix = messagePrefix;
    }
}
