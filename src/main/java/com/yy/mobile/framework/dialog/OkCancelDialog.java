/*
 * Shows a confirm/cancel dialog whose text, button labels, colors, line spacing, alignment and
 * cancel rules come from constructor arguments or a Builder. Every convenience constructor funnels
 * into the eleven-argument one, using 0 to keep the layout's color, -1 to keep the layout's line
 * spacing, and centered text by default. onDialogCreated fills the views and sets each button to
 * dismiss the dialog and then call the matching listener method. It also registers a dismiss
 * listener that drops the listener reference.
 */
package com.yy.mobile.framework.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.framework.dialog.impl.DialogController;

/**
 * 包含取消和确认按钮弹窗
 * 可自定义按钮文案
 * 可自定义按钮颜色
 * 可自定义按钮的监听
 */
public class OkCancelDialog implements IBaseDialog {
    protected CharSequence title;
    protected CharSequence okText;
    /**
     * 0 means unset: onDialogCreated only applies a non-zero color, so otherwise the layout's
     * color stays.
     */
    protected int okTextColor;

    protected CharSequence cancelText;
    protected int cancelTextColor;

    /**
     * -1 marks both spacing values as unset; spacing is applied only when neither is -1, e.g. add
     * 4 with mult -1 keeps the layout's spacing.
     */
    protected float lineSpacingAdd;
    protected float lineSpacingMult;

    protected boolean cancelable;//返回键是否能关闭
    protected boolean canceledOnTouchOutside;//触控屏幕
    protected boolean centered;//文本居中，为false时居左

    /**
     * Set to null by clearListener when the dialog is dismissed, so the dialog object stops
     * referencing it afterwards.
     */
    protected OkCancelDialogListener listener;

    /**
     * Copies the Builder's fields as they are at this moment; later changes to the Builder do not
     * reach this dialog.
     */
    public OkCancelDialog(Builder builder) {
        this(builder.title, builder.okText, builder.okTextColor, builder.cancelText, builder.cancelTextColor, builder.lineSpacingAdd, builder.lineSpacingMult, builder.cancelable, builder.canceledOnTouchOutside, builder.centered, builder.listener);
    }

    public OkCancelDialog(CharSequence title, CharSequence okText, int okTextColor, CharSequence cancelText, int cancelTextColor, float lineSpacingAdd, float lineSpacingMult, boolean cancelable, boolean canceledOnTouchOutside, boolean centered, OkCancelDialogListener listener) {
        this.title = title;
        this.okText = okText;
        this.okTextColor = okTextColor;
        this.cancelText = cancelText;
        this.cancelTextColor = cancelTextColor;
        this.lineSpacingAdd = lineSpacingAdd;
        this.lineSpacingMult = lineSpacingMult;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.centered = centered;
        this.listener = listener;
    }

    /**
     * 清除该弹窗的监听.
     */
    private void clearListener(DialogInterface dialogInterface) {
        listener = null;
    }

    @Override
    public void onDialogCreated(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        final Window window = dialog.getWindow();
        window.setContentView(getDialogId());
        // The decor view is checked for null before its background is replaced with a color
        // resource.
        if (window.getDecorView() != null) {
            window.getDecorView().setBackgroundResource(R.color.q3);
        }
        TextView titleTv = window.findViewById(R.id.k0);
        // LinkMovementMethod makes clickable spans in the title respond to taps, and highlight
        // color 0 removes the tap highlight.
        titleTv.setMovementMethod(LinkMovementMethod.getInstance());
        titleTv.setHighlightColor(0);
        if (lineSpacingAdd != -1 && lineSpacingMult != -1) {
            titleTv.setLineSpacing(lineSpacingAdd, lineSpacingMult);
        }
        // A null or empty title leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (centered) {
            titleTv.setGravity(Gravity.CENTER);
        } else {
            titleTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        final TextView confirmTv = window.findViewById(R.id.p);
        if (okTextColor != 0) {
            confirmTv.setTextColor(okTextColor);
        }
        if (!TextUtils.isEmpty(okText)) {
            confirmTv.setText(okText);
        }
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then notifies; the null check covers both a missing listener
                // and one already cleared by clearListener.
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

        // Replaces any dismiss listener set earlier on this Dialog and runs for every dismissal
        // path, including the back key and outside touch when those are allowed.
        dialog.setOnDismissListener(dialogInterface -> this.clearListener(dialogInterface));
    }

    @Override
    public int getDialogId() {
        // The layout id comes from DialogController rather than from a fixed resource.
        return DialogController.INSTANCE.getConfirmDialogLayout();
    }

    /**
     * 构造器
     */
    public class Builder {
        CharSequence title;//标题
        CharSequence okText;//确认按钮文字
        int okTextColor = 0;//确认按钮颜色
        CharSequence cancelText;//取消按钮文字
        int cancelTextColor = 0;//取消按钮颜色
        float lineSpacingAdd = -1;//lineSpacingExtra 行间距
        float lineSpacingMult = -1;//lineSpacingMultiplier 行间距乘数
        boolean cancelable;//返回键是否能关闭
        boolean canceledOnTouchOutside;//点击外部是否能关闭
        OkCancelDialogListener listener;
        boolean centered = true;//文本默认居中，为false时默认居左

        /**
         * Returns a fresh Builder with default values, tied to the same enclosing dialog.
         */
        public Builder newBuilder() {
            return new Builder();
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setOkText(CharSequence okText) {
            this.okText = okText;
            return this;
        }

        public Builder setOkTextColor(int okTextColor) {
            this.okTextColor = okTextColor;
            return this;
        }

        public Builder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelTextColor(int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setLineSpacingAdd(float lineSpacingAdd) {
            this.lineSpacingAdd = lineSpacingAdd;
            return this;
        }

        public Builder setLineSpacingMult(float lineSpacingMult) {
            this.lineSpacingMult = lineSpacingMult;
            return this;
        }

        public Builder setListener(OkCancelDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCentered(boolean centered) {
            this.centered = centered;
            return this;
        }

    }

    /**
     * Keeps the default line spacing (-1) and centered text.
     */
    public OkCancelDialog(CharSequence title, CharSequence okText, int okTextColor, CharSequence cancelText, int cancelTextColor, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) {
        this(title, okText, okTextColor, cancelText, cancelTextColor, -1, -1, cancelable, canceledOnTouchOutside, true, listener);
    }

    /**
     * Keeps the layout's button colors (0) and passes spacing and alignment through.
     */
    public OkCancelDialog(CharSequence title, CharSequence okText, CharSequence cancelText, float lineSpacingAdd, float lineSpacingMult, boolean cancelable, boolean canceledOnTouchOutside, boolean centered, OkCancelDialogListener listener) {
        this(title, okText, 0, cancelText, 0, lineSpacingAdd, lineSpacingMult, cancelable, canceledOnTouchOutside, centered, listener);
    }

    /**
     * cancelable controls both back-key and outside-touch closing.
     */
    public OkCancelDialog(CharSequence title, CharSequence okText, CharSequence cancelText, float lineSpacingAdd, float lineSpacingMult, boolean cancelable, OkCancelDialogListener listener) {
        this(title, okText, 0, cancelText, 0, lineSpacingAdd, lineSpacingMult, cancelable, cancelable, true, listener);
    }

    public OkCancelDialog(CharSequence title, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, OkCancelDialogListener listener) {
        this(title, okText, 0, cancelText, 0, -1, -1, cancelable, canceledOnTouchOutside, true, listener);
    }

    public OkCancelDialog(CharSequence title, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean canceledOnTouchOutside, boolean centered, OkCancelDialogListener listener) {
        this(title, okText, 0, cancelText, 0, -1, -1, cancelable, canceledOnTouchOutside, centered, listener);
    }

    public OkCancelDialog(CharSequence title, CharSequence okText, CharSequence cancelText, boolean cancelable, OkCancelDialogListener listener) {
        this(title, okText, 0, cancelText, 0, -1, -1, cancelable, cancelable, true, listener);
    }

    /**
     * Closable by the back key and by outside touch by default.
     */
    public OkCancelDialog(CharSequence title, CharSequence okText, CharSequence cancelText, OkCancelDialogListener listener) {
        this(title, okText, 0, cancelText, 0, -1, -1, true, true, true, listener);
    }

    /**
     * Uses fixed button labels "确定" and "取消", with cancelable also driving outside-touch closing.
     */
    public OkCancelDialog(CharSequence title, boolean cancelable, OkCancelDialogListener listener) {
        this(title, "确定", 0, "取消", 0, -1, -1, cancelable, cancelable, true, listener);
    }
}
