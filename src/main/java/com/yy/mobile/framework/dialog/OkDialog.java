/*
 * Shows a dialog with a title and a single confirm button. The constructors chain into the
 * seven-argument one, passing "" as okText to keep the layout's button label and 0 to keep its
 * color. onDialogCreated renders the title as HTML with clickable, recolored links when html is
 * set and the title is a String; otherwise it renders it as plain text. The button cancels the
 * dialog before calling onOk.
 */
package com.yy.mobile.framework.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.urlspan.SpannableUtils;

/**
 * 包含确认按钮的弹窗
 * 可自定义按钮文案
 * 可自定义按钮颜色
 * 可自定义按钮的监听
 */
public class OkDialog implements IBaseDialog {
    private CharSequence title;
    private CharSequence okText;
    private int okTextColor;
    private boolean cancelable;//返回键是否能关闭
    private boolean canceledOnTouchOutside;//点击外部是否能关闭
    private boolean html;
    private OkDialogListener listener;

    /**
     * Same arguments as the html-first constructor below, with html moved to the end.
     */
    public OkDialog(CharSequence title, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener, boolean html) {
        this(title, "", 0, html, cancelable, canceledOnTouchOutside, listener);
    }

    public OkDialog(CharSequence title, CharSequence okText, boolean cancelable, OkDialogListener listener) {
        this(title, okText, 0, cancelable, listener);
    }

    /**
     * Defaults: plain text, not closable by the back key or by outside touch.
     */
    public OkDialog(CharSequence title, OkDialogListener listener) {
        this(title, "", 0, false, false, false, listener);
    }

    public OkDialog(CharSequence title, boolean cancelable, OkDialogListener listener) {
        this(title, "", 0, false, cancelable, false, listener);
    }

    public OkDialog(CharSequence title, boolean html, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener) {
        this(title, "", 0, html, cancelable, canceledOnTouchOutside, listener);
    }

    /**
     * Outside-touch closing is always on here, independent of cancelable.
     */
    public OkDialog(CharSequence title, boolean html, boolean cancelable, OkDialogListener listener) {
        this(title, "", 0, html, cancelable, true, listener);
    }

    /**
     * cancelable drives both back-key and outside-touch closing.
     */
    public OkDialog(CharSequence title, CharSequence okText, boolean html, boolean cancelable, OkDialogListener listener) {
        this(title, okText, 0, html, cancelable, cancelable, listener);
    }

    public OkDialog(CharSequence title, CharSequence okText, int okTextColor, boolean cancelable, OkDialogListener listener) {
        this(title, okText, okTextColor, false, cancelable, cancelable, listener);
    }

    public OkDialog(CharSequence title, CharSequence okText, int okTextColor, boolean html, boolean cancelable, boolean canceledOnTouchOutside, OkDialogListener listener) {
        this.title = title;
        this.okText = okText;
        this.okTextColor = okTextColor;
        this.html = html;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.listener = listener;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onDialogCreated(final Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        final Window window = dialog.getWindow();
        window.setContentView(getDialogId());
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView titleTv = window.findViewById(R.id.k0);
        // The HTML path needs an actual String; a Spanned title with html set to true falls to the
        // plain branch and is shown as it is.
        if (html && title instanceof String && !TextUtils.isEmpty(title)) {
            titleTv.setText(Html.fromHtml((String) title));
            titleTv.setMovementMethod(LinkMovementMethod.getInstance());
            // Link colors are reset through SpannableUtils using a color resource from the base
            // module.
            SpannableUtils.applyLinkColor(titleTv, com.duowan.companion.base.R.color.x0);
        } else if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        final TextView confirmTv = window.findViewById(R.id.p);
        if (okTextColor != 0) {
            confirmTv.setTextColor(okTextColor);
        }
        // The "" passed by most constructors fails this check, so the layout's label stays.
        if (!TextUtils.isEmpty(okText)) {
            confirmTv.setText(okText);
        }
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(): it also triggers any OnCancelListener on the
                // Dialog before dismissing it, and onOk runs after that.
                dialog.cancel();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });

    }

    @Override
    public int getDialogId() {
        return R.layout.n;
    }
}
