/*
 * Builds a single-line text prompt inside a supplied Dialog: onDialogCreated sets the window
 * content from getDialogId, fills the title, message and hint, then wires the confirm, cancel and
 * optional close views to an InputDialogListener. The confirm view is enabled only while the typed
 * text is non-blank, and its click lets the listener decide whether the dialog closes. The context
 * is held weakly, and each keyboard call first checks that it is still alive. The keyboard is
 * shown only for an Activity context, and it is hidden on every button press when hideKeyboard is
 * set.
 */
package com.yy.mobile.framework.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yy.mobile.framework.R;

import java.lang.ref.WeakReference;

import tv.athena.util.ImeUtil;
import tv.athena.util.valid.BlankUtil;

/**
 * 输入框弹窗
 */
public class InputDialog implements IBaseDialog {
    /**
     * Weak, so this object does not keep the Context reachable; every use checks get() for null
     * again.
     */
    private WeakReference<Context> contextRef;
    //标题
    private CharSequence title;
    //消息
    private CharSequence message;
    //默认提示文字
    private CharSequence defaultHint;
    //提示文字
    private CharSequence hint;
    //确认按钮文字
    private String defaultText;
    //返回键是否能关闭
    private boolean cancelable;
    //是否自动弹出软键盘并聚焦输入框
    private boolean autoFocus;
    //是否自动关闭键盘
    private boolean hideKeyboard;
    //是否显示关闭按钮
    private boolean showCloseButton;

    private InputDialogListener listener;

    public InputDialog(Context context, CharSequence title, CharSequence message, CharSequence defaultHint, CharSequence hint, String defaultText, boolean cancelable, boolean autoFocus, boolean hideKeyboard, InputDialogListener listener, boolean showColoseButton) {
        contextRef = new WeakReference<>(context);
        this.title = title;
        this.message = message;
        this.defaultHint = defaultHint;
        this.hint = hint;
        this.defaultText = defaultText;
        this.cancelable = cancelable;
        this.autoFocus = autoFocus;
        this.hideKeyboard = hideKeyboard;
        this.listener = listener;
        this.showCloseButton = showColoseButton;
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        window.setContentView(getDialogId());
        // Clearing FLAG_ALT_FOCUSABLE_IM and asking for SOFT_INPUT_STATE_VISIBLE lets the EditText
        // in this window receive the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setBackgroundDrawableResource(R.drawable.t);

        TextView titleTv = window.findViewById(R.id.n1);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        EditText input = window.findViewById(R.id.G);

        if (autoFocus) {
            // Runs on each layout pass until the input actually holds focus, then shows the
            // keyboard once and removes itself; while the input is unfocused it stays registered.
            input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (input.isFocused()) {
                        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
                            ImeUtil.showSoftInput((Activity) contextRef.get(), input);
                        }
                        input.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            // Focus is requested after the listener is attached, so a later layout pass sees
            // input.isFocused() as true.
            input.requestFocus();
        }

        // A non-null defaultHint below overrides this hint; e.g. hint "name" with defaultHint ""
        // ends with an empty hint, because only defaultHint is checked against null rather than
        // emptiness.
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }

        if (!TextUtils.isEmpty(message)) {
            TextView messageTv = window.findViewById(R.id.i1);
            messageTv.setText(message);
            messageTv.setVisibility(View.VISIBLE);
        }

        View close = window.findViewById(R.id.H);
        // The shown branch requires the layout to contain this view; the hidden branch tolerates
        // its absence.
        if (showCloseButton) {
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onExtra fires before the keyboard is hidden and the dialog is dismissed.
                    if (listener != null) listener.onExtra();

                    if (hideKeyboard && contextRef != null && contextRef.get() != null) {
                        ImeUtil.hideSoftInputFromWindow(contextRef.get(), input);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            if (close != null) {
                close.setVisibility(View.GONE);
            }
        }
        final TextView confirmBtn = window.findViewById(R.id.p);
        if (defaultText != null) {
            confirmBtn.setText(defaultText);
        }
        if (defaultHint != null) {
            input.setHint(defaultHint);
            // A non-null defaultHint enables confirm before anything is typed; otherwise its
            // starting state comes from the layout until the watcher runs.
            confirmBtn.setEnabled(true);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as blank, so "   " disables confirm and "a" enables
                // it.
                if (BlankUtil.isBlank(s.toString())) {
                    confirmBtn.setEnabled(false);
                } else {
                    confirmBtn.setEnabled(true);
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the dialog always closes; with one, returning false keeps it
                // open, but the keyboard is still hidden.
                boolean dismiss = true;
                if (listener != null)
                    dismiss = listener.onInputConfirm(input.getText().toString());

                if (hideKeyboard && contextRef != null && contextRef.get() != null) {
                    ImeUtil.hideSoftInputFromWindow(contextRef.get(), input);
                }
                if (dismiss)
                    dialog.dismiss();
            }
        });

        // Cancel notifies the listener, hides the keyboard if configured, then always dismisses.
        View cancel = window.findViewById(R.id.l);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.cancel();
                if (hideKeyboard && contextRef != null && contextRef.get() != null) {
                    ImeUtil.hideSoftInputFromWindow(contextRef.get(), input);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getDialogId() {
        return R.layout.A;
    }
}
