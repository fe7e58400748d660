/*
 * Shows a dialog with a title, a message and confirm/cancel buttons; every field is final and set
 * once by the constructor. onDialogCreated shows the dialog, then sets its layout from
 * DialogController. It fills each text only when non-empty, so empty values keep the layout's
 * defaults. Each button dismisses the dialog before calling onOk or onCancel on the optional
 * listener.
 */
package com.yy.mobile.framework.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.dialog.impl.DialogController;

/**
 * 包含标题和确认和取消按钮的弹窗
 */
public class OkCancelTitleDialog implements IBaseDialog {
    private final CharSequence title;
    private final CharSequence message;
    private final CharSequence okText;
    private final int okTextColor;
    private final CharSequence cancelText;
    private final int cancelTextColor;
    private final boolean cancelable;
    private final OkCancelDialogListener listener;

    public OkCancelTitleDialog(CharSequence title, CharSequence message, CharSequence okText, int okTextColor, CharSequence cancelText, int cancelTextColor, boolean cancelable, OkCancelDialogListener listener) {
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.okTextColor = okTextColor;
        this.cancelText = cancelText;
        this.cancelTextColor = cancelTextColor;
        this.cancelable = cancelable;
        this.listener = listener;
    }

    @Override
    public void onDialogCreated(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        // One flag drives both back-key and outside-touch closing.
        dialog.setCanceledOnTouchOutside(cancelable);
        // The dialog is shown before its window receives the content view and the transparent
        // background.
        dialog.show();
        final Window window = dialog.getWindow();
        // The window draws no background of its own, leaving only what the layout draws.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(getDialogId());
        TextView titleTv = window.findViewById(R.id.k0);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        TextView messageTv = window.findViewById(R.id.m0);
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        final TextView confirmTv = window.findViewById(R.id.p);
        // Color 0 keeps the layout's color; any other value is applied as a color int.
        if (okTextColor != 0) {
            confirmTv.setTextColor(okTextColor);
        }
        if (!TextUtils.isEmpty(okText)) {
            confirmTv.setText(okText);
        }
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null-checked, so a dialog built with a null listener only
                // closes.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });

        final TextView cancelTv = window.findViewById(R.id.l);
        if (cancelTextColor != 0) {
            cancelTv.setTextColor(cancelTextColor);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTv.setText(cancelText);
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public int getDialogId() {
        return DialogController.INSTANCE.getAlertDialogLayout();
    }
}
