/*
 * Manages a single dialog for a weakly held context, with validity checks, dismissDialog and one
 * show method for IBaseDialog content. showTitleMessageDialog checks the context, dismisses a
 * showing dialog, builds a NormalDialog, applies the low-level window type and shows it. It then
 * lets editable content open the keyboard, calls onDialogCreated and returns the dialog. This
 * NormalDialog hides the soft keyboard before dismissing editable content.
 */
package com.yy.mobile.framework.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.log.PerfLog;

import java.lang.ref.WeakReference;

import tv.athena.util.ImeUtil;

/**
 * Dialog管理类，负责Dialog的生成和展示.
 */
public class DialogManager {

    /** 上下文 */
    public WeakReference<Context> contextRef;
    /** 对话框 builder */
    public AlertDialog.Builder dialogBuilder;
    /** 对话框 */
    public Dialog dialog;

    private String initError;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public DialogManager(Context context) {
        // A null context leaves every field null; the stack trace goes to the debug log and to
        // PerfLog.postEmptyTask, and isContextValid later fails because contextRef is null.
        if (context == null) {
            initError = Log.getStackTraceString(new Throwable());
            MLog.logDebugMessage(logTag, initError);
            PerfLog.postEmptyTask("Devon", initError);
            return;
        }
        contextRef = new WeakReference<Context>(context);
        dialogBuilder = new AlertDialog.Builder(context);
        dialog = dialogBuilder.create();
    }

    /**
     * 1 过滤activityInvalid 2 是否destroy
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isReferenceValid() {
        // Null-safe read of the reference, followed by the shared checks.
        Context context = (contextRef != null ? contextRef.get() : null);
        return isContextValid(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isContextValid(Context context) {
        // Fails whenever contextRef itself is null, even if a context is passed in, so the check
        // can only pass on a manager built with a non-null context.
        if (contextRef == null || context == null) {
            MLog.logError(logTag, "Fragment " + this + " not attached to Activity");
            return false;
        }
        // A dialog that has no window is treated as invalid; when the field is null this check is
        // skipped.
        if (dialog != null && dialog.getWindow() == null) {
            MLog.logError(logTag, "window null");
            return false;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                MLog.logError(logTag, "activity is finishing");
                return false;
            }
            if (((Activity) context).isDestroyed()) {
                MLog.logError(logTag, "activity is isDestroyed");
                return false;
            }
        }
        return true;
    }

    public void dismissDialog() {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // For an activity only isFinishing decides; any other context dismisses directly.
        if (contextRef.get() instanceof Activity) {
            Activity am = (Activity) contextRef.get();
            if (am != null) {
                boolean isFinishing = am.isFinishing();

                if (!isFinishing) {
                    dialog.dismiss();
                }
            }

        } else {
            dialog.dismiss();
        }
    }


    /**
     * 显示由IBaseDialog定义内容的Dialog
     *
     * @param data IBaseDialog
     */
    @Nullable
    public Dialog showTitleMessageDialog(IBaseDialog data) {
        // The context is read once and used both for the check and for the dialog constructor, so
        // both see the same object; on failure the method returns null.
        Context context = contextRef != null ? contextRef.get() : null;
        if (!isContextValid(context)) {
            MLog.logInfo(logTag, "showTitleMessageClickableOkCancelDialog ActivityInvalid....");
            return null;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new NormalDialog(context, data);
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        dialog.show();
        // Only content that implements IEditableDialog gets the input-method flag cleared, and
        // only when the window exists.
        if (data instanceof IEditableDialog) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 允许弹窗内的输入框弹出输入法
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
        // The callback runs after show() and after the flag change.
        data.onDialogCreated(dialog);
        return dialog;
    }

    public static class NormalDialog extends AlertDialog {
        private final IBaseDialog wrappedDialog;

        public NormalDialog(Context context, IBaseDialog baseDialog) {
            super(context);
            wrappedDialog = baseDialog;
        }

        private boolean isActivityAlive(Activity activity) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }

            return false;
        }

        private boolean isContextAlive(Context context) {
            if (context == null) {
                return false;
            }

            if (context instanceof Activity) {
                return isActivityAlive((Activity) context);
            }

            if (context instanceof ContextWrapper) {
                return isWrappedActivityAlive((ContextWrapper) context);
            }

            return false;
        }

        private boolean isWrappedActivityAlive(ContextWrapper context) {
            Context base = context.getBaseContext();
            if (base == null || !(base instanceof Activity)) {
                return false;
            }

            return isActivityAlive((Activity) base);
        }

        public IBaseDialog getDialog() {
            return wrappedDialog;
        }

        @Override
        public void dismiss() {
            // The keyboard is hidden only for editable content whose focused view is a TextView,
            // and this happens even when the dismissal below is then skipped.
            if (wrappedDialog instanceof IEditableDialog && ((IEditableDialog) wrappedDialog).isEditable()) {
                View currentFocusView = getCurrentFocus();
                if (currentFocusView instanceof TextView) {
                    ImeUtil.hideSoftInputFromWindow(getContext(), currentFocusView);
                }
            }
            // The dismissal happens only when the context is an Activity, or wraps one directly,
            // that is neither finishing nor destroyed.
            if (isContextAlive(getContext())) {
                super.dismiss();
            }
        }

        @Override
        public void show() {
            super.show();
        }
    }

    /**
     * Being static, it is already set when the constructor logs, even though it is declared at the
     * end.
     */
    private static final String logTag = "DialogManager";
}
