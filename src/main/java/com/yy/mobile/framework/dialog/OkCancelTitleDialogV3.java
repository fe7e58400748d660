/*
 * Shows a title/message dialog with confirm and cancel buttons, like the title dialog but with
 * separate outside-touch control and optional clickable links in the message. It shows the dialog
 * before setting the content view and background. It looks up views through the framework R, while
 * the background color comes from the imported base R. It closes the dialog before each listener
 * call.
 */
package com.yy.mobile.framework.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.duowan.companion.base.R;

/**
 * 包含标题内容和确认和取消按钮的弹窗。
 */
public class OkCancelTitleDialogV3 implements IBaseDialog {
    private final CharSequence title;
    private final CharSequence message;
    private final CharSequence okText;
    private final int okTextColor;
    private final CharSequence cancelText;
    private final boolean cancelable;
    /**
     * When true, the message gets LinkMovementMethod so that clickable spans in it respond to
     * taps.
     */
    private boolean messageLinkable;
    private boolean canceledOnTouchOutside;
    private final OkCancelDialogListener listener;

    public OkCancelTitleDialogV3(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, int okTextColor, boolean messageLinkable, boolean cancelable, boolean canceledOnTouchOutside , OkCancelDialogListener listener) {
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.okTextColor = okTextColor;
        this.cancelText = cancelText;
        this.cancelable = cancelable;
        this.messageLinkable = messageLinkable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.listener = listener;
    }

    @Override
    public void onDialogCreated(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setContentView(getDialogId());
        window.setBackgroundDrawableResource(R.color.h1);
        TextView titleTv = window.findViewById(com.yy.mobile.framework.R.id.k0);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        TextView messageTv = window.findViewById(com.yy.mobile.framework.R.id.m0);
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        // Applied whether or not the message is empty.
        if (messageLinkable) {
            messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        final TextView confirmTv = window.findViewById(com.yy.mobile.framework.R.id.p);
        // Color 0 keeps the layout's color; there is no setting for the cancel button's color.
        if (okTextColor != 0) {
            confirmTv.setTextColor(okTextColor);
        }
        if (!TextUtils.isEmpty(okText)) {
            confirmTv.setText(okText);
        }

        TextView cancelTv = window.findViewById(com.yy.mobile.framework.R.id.l);
        // Unlike okText, cancelText is set without an emptiness check, so null or "" leaves the
        // cancel view with no label.
        cancelTv.setText(cancelText);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the optional listener.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
    }

    @Override
    public int getDialogId() {
        // A fixed layout from the framework R, not one from DialogController.
        return com.yy.mobile.framework.R.layout.p;
    }
}
