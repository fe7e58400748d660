/*
 * Builds a single-button alert inside a Dialog handed to onDialogCreated. It applies the cancel
 * flags, shows the dialog, inflates the getDialogId layout into its window, and fills the title,
 * message and button from the constructor values. Clicking the button dismisses the dialog and
 * then notifies the OkDialogListener, if there is one.
 */
package com.yy.mobile.framework.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.duowan.companion.base.R;

public class OkTitleDialog implements IBaseDialog {

    private final CharSequence title;
    private final CharSequence message;
    private final int textColor;
    private final CharSequence buttonText;
    private boolean linkMovable;
    private boolean canceledOnTouchOutside;
    private final boolean cancelable;
    private final OkDialogListener okListener;

    public OkTitleDialog(CharSequence title, CharSequence message, CharSequence buttonText,
                         int textColor,
                         boolean linkMovable, boolean cancelable, boolean canceledOnTouchOutside,
                         OkDialogListener okListener) {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.textColor = textColor;
        this.cancelable = cancelable;
        this.linkMovable = linkMovable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.okListener = okListener;
    }


    @Override
    public void onDialogCreated(final Dialog builder) {
        builder.setCancelable(cancelable);
        builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The dialog is shown first and the content view is then installed on its window, so every
        // findViewById below searches the inflated layout.
        builder.show();
        Window window = builder.getWindow();
        window.setContentView(getDialogId());
        window.setBackgroundDrawableResource(R.color.h1);

        TextView titleTextView = window.findViewById(com.yy.mobile.framework.R.id.k0);
        // Empty or null text leaves the title the layout defines; message and button text follow
        // the same rule.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        TextView textView = window.findViewById(com.yy.mobile.framework.R.id.m0);
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
        // Makes links inside the message text respond to taps.
        if (linkMovable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TextView okButton = window.findViewById(com.yy.mobile.framework.R.id.p);
        // 0 means keep the layout's color, so fully transparent black can't be requested.
        if (textColor != 0) {
            okButton.setTextColor(textColor);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            okButton.setText(buttonText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismiss runs before onOk, so the listener sees a dialog that is already closed.
                builder.dismiss();
                if (getListener(OkTitleDialog.this) != null) {
                    getListener(OkTitleDialog.this).onOk();
                }
            }
        });
    }

    /**
     * Static accessor the click handler uses to read the listener; it may return null.
     */
    public static OkDialogListener getListener(OkTitleDialog titleDialog) {
        return titleDialog.okListener;
    }

    @Override
    public int getDialogId() {
        return com.yy.mobile.framework.R.layout.s;
    }
}
