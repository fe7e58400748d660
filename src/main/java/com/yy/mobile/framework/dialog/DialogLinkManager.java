/*
 * Builds, shows and dismisses one dialog at a time for a context that is held only by a weak
 * reference. Each show method first calls isActivityValid and dismisses the dialog field if it is
 * showing. It then stores a new dialog in that field, passes it through
 * DialogUseLowLevel.applyLowLevelWindowType and shows it, so the field names the dialog most
 * recently shown by those methods. Popup variants build a CommonPopupDialog, and IBaseDialog
 * content goes into NormalDialog. The OK and OK/cancel variants fill a fresh AlertDialog from the
 * shared builder with their own layouts after showing it, and static helpers adjust window
 * focusability and immersive system UI flags.
 */
package com.yy.mobile.framework.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.util.log.MLog;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.athena.util.ImeUtil;

/**
 * Dialog管理类，负责Dialog的"生成"和"展示".
 */
public class DialogLinkManager {

    private static final String logTag = "DialogLinkManager";

    /** 上下文 */
    public WeakReference<Context> contextRef;
    /** 对话框 builder */
    public AlertDialog.Builder dialogBuilder;
    /** 对话框 */
    public Dialog dialog;

    /**
     * Holds the stack trace recorded when the constructor receives a null context.
     */
    private String initError;

    /**
     * 构造
     * 
     * @param context 上下文
     */
    public DialogLinkManager(Context context) {
        // With a null context every field stays null; isActivityValid then returns false because
        // contextRef is null, so the show methods return before they touch the null dialog or
        // builder.
        if (context == null) {
            // The Throwable is created only to capture the calling stack for the log.
            initError = Log.getStackTraceString(new Throwable());
            MLog.logDebugMessage(logTag, initError);
            return;
        }
        contextRef = new WeakReference<>(context);
        // The builder is reused by showOkCancelDisDialog and showOkDisDialog to create each fresh
        // AlertDialog; the dialog created here gives the show methods a non-null field to call
        // isShowing on.
        dialogBuilder = new AlertDialog.Builder(context);
        dialog = dialogBuilder.create();
    }

    /**
     * 清除不可获得焦点标记
     */
    public static void clearNotFocusable(Window window) {
        // Undoes setNotFocusable; showImmersiveDialog calls the pair around show().
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 设置不可获得焦点
     */
    public static void setNotFocusable(Window window) {
        // Passing the flag as both value and mask sets only that bit and leaves the window's other
        // flags as they are.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void setImmersiveMode(Window window) {
        // At first only the navigation bar is hidden; the fuller sticky immersive set is applied
        // by the listener on the next visibility change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // 系统UI可见性变化时重新设置为沉浸式
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> applyImmersiveUi(window, visibility));
    }

    private static void applyImmersiveUi(Window window, int visibility) {
        // The visibility argument is ignored and the full flag set is applied every time, so any
        // change the system reports, including bars coming back, is answered by hiding them again;
        // the LAYOUT_ flags lay content out as if the bars were hidden.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 1 过滤activityInvalid 2 是否destroy
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityValid() {
        // The reference is read once so all checks below test the same object; it is null when no
        // reference was set (null-context construction) or the context has been collected.
        Context context = getReferenceContext(contextRef);

        if (contextRef == null || context == null) {
            MLog.logError(logTag, "Fragment " + this + " not attached to Activity");
            return false;
        }
        // A dialog that has no window counts as invalid; when the field is null this check is
        // skipped.
        if (dialog != null && dialog.getWindow() == null) {
            MLog.logError(logTag, "window null");
            return false;
        }
        // A non-activity context, such as an application context, passes after the checks above.
        // Activity.isDestroyed exists from API 17, the level named in @TargetApi.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                MLog.logTraceFormat(logTag, "activity is finishing，%s", context);
                return false;
            }
            if (((Activity) context).isDestroyed()) {
                MLog.logTraceFormat(logTag, "activity is isDestroyed, %s", context);
                return false;
            }
        }
        return true;
    }

    public void dismissDialog() {
        // Returns silently when the context is gone or the dialog has no window.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // For an activity, only isFinishing decides: the dialog of a finishing activity is left in
        // place, while any other activity state dismisses it. A non-activity context always
        // dismisses.
        if (contextRef.get() instanceof Activity) {
            Activity am = (Activity)contextRef.get();
            boolean isFinishing = am.isFinishing();
            boolean isDestroyed = am.isDestroyed();
            if (!isFinishing) {
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }

    public void hideKeyboardAndDismiss() {
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        // A non-activity context falls through and nothing is dismissed. For an activity the
        // keyboard is hidden for the dialog's focused view first, then dismissDialog repeats its
        // own checks and still skips dismissal when the activity is finishing.
        if (contextRef.get() instanceof Activity) {
            ImeUtil.hideSoftInputFromWindow((Activity)contextRef.get(), dialog.getCurrentFocus());
            dismissDialog();
        }
    }

    /**
     * Uses the argument, not the field, and returns null for both a null reference and a cleared
     * one, so callers only need a null check.
     */
    public Context getReferenceContext(WeakReference<Context> contextRef) {
        final Context context;
        if (contextRef == null || contextRef.get() == null) {
            context = null;
        } else {
            context = contextRef.get();
        }
        return context;
    }

    /**
     * Makes no context checks, unlike dismissDialog; a null field or a hidden dialog is a no-op.
     */
    public void dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }


    /**
     * [公共弹框]
     *
     * 显示指定类型的公共弹框，可设置消失监听
     */
    public boolean showCommonPopupDialogWithListener(int type, String actionGroup, List<ButtonItem> buttonItemList, ButtonItem otherButtonItem,
                                                     boolean isCancelable, boolean canceledOnTouchOutside, DialogInterface.OnDismissListener onDismissListener) {
        // The previous dialog is dismissed before the field is replaced, so only one dialog from
        // this manager is on screen. type goes to the CommonPopupDialog constructor overload that
        // accepts it.
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showCommonPopupDialog ActivityInvalid....");
            return false;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CommonPopupDialog(type, contextRef.get(), actionGroup, buttonItemList, otherButtonItem);
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        // The listener is attached after show(); a null listener leaves the new dialog with none.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        return true;
    }

    /**
     * [公共弹框]
     */
    public boolean showCommonPopupDialog(String actionGroup, List<ButtonItem> buttonItemList,
                                         ButtonItem otherButtonItem, boolean isCancelable, boolean canceledOnTouchOutside) {
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showCommonPopupDialog ActivityInvalid.");
            return false;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Same flow as the listener variant, without the type argument and without a dismiss
        // listener.
        dialog = new CommonPopupDialog(contextRef.get(), actionGroup, buttonItemList, otherButtonItem);
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();

        return true;
    }

    /**
     * [公共弹框]
     *
     * 带文本的公共弹框
     */
    public boolean showCommonTextPopupDialog(String actionGroup, List<ButtonItem> buttonItemList, String text,
            boolean isCancelable, boolean canceledOnTouchOutside) {
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showCommonPopupDialog ActivityInvalid..");
            return false;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (contextRef == null || contextRef.get() == null) {
            return false;
        }
        // This overload takes the text string in place of an other-button item.
        dialog = new CommonPopupDialog(contextRef.get(), actionGroup, buttonItemList, text);
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();

        return true;
    }

    public void showDialog(IBaseDialog baseDialog) {
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showDialog ActivityInvalid....");
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // NormalDialog wraps the IBaseDialog, so getDialog on the shown dialog returns the
        // caller's content object.
        dialog = new NormalDialog(contextRef.get(), baseDialog);
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        dialog.show();
        // The callback runs after show(), so it receives a dialog that is already on screen.
        baseDialog.onDialogCreated(dialog);
    }


    /**
     * AlertDialog that carries an IBaseDialog and ignores dismiss() unless its context resolves to
     * an activity that is neither finishing nor destroyed.
     */
    public static class NormalDialog  extends  AlertDialog{
        /**
         * The content object handed in at construction and returned by getDialog.
         */
        private final IBaseDialog wrappedDialog;

        public NormalDialog(Context context, IBaseDialog baseDialog) {
            super(context);
            wrappedDialog =  baseDialog;
        }

        /**
         * True only when the activity is neither finishing nor destroyed.
         */
        private boolean isActivityAlive(Activity activity) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }

            return false;
        }

        /**
         * Alive means an Activity, or a ContextWrapper whose direct base is an Activity, that is
         * neither finishing nor destroyed. Only one wrapper level is unwrapped. Any other
         * context, such as an application context, counts as not alive.
         */
        private boolean isContextAlive(Context context) {
            if (context == null) {
                return false;
            }

            if (context instanceof Activity) {
                return isActivityAlive((Activity)context);
            }

            if (context instanceof ContextWrapper) {
                return isWrappedActivityAlive((ContextWrapper)context);
            }

            return false;
        }

        private boolean isWrappedActivityAlive(ContextWrapper context) {
            Context base = context.getBaseContext();
            if (base == null || !(base instanceof Activity)) {
                return false;
            }

            return isActivityAlive((Activity)base);
        }

        public IBaseDialog getDialog() {
            return wrappedDialog;
        }

        @Override
        public void dismiss() {
            // When the context is not alive, the call does nothing and the dialog stays up;
            // dismissDialog, dismissIfShowing and the show methods reach this override whenever
            // the field holds a NormalDialog.
            if (isContextAlive(getContext())) {
                super.dismiss();
            }
        }

        @Override
        public void show() {
            super.show();
        }
    }

    public void showImmersiveDialog(IBaseDialog baseDialog) {
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showDialog ActivityInvalid....");
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new NormalDialog(contextRef.get(), baseDialog);
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        // 显示前先设为不可获得焦点，设置沉浸式后再恢复
        setNotFocusable(dialog.getWindow());
        dialog.show();
        setImmersiveMode(dialog.getWindow());
        clearNotFocusable(dialog.getWindow());
        // onDialogCreated runs last, after the window has regained focusability.
        baseDialog.onDialogCreated(dialog);
    }

    /**
     * 需要指定是否可点外部/是否可取消
     */
    public void showOkCancelDisDialog(CharSequence title, CharSequence leftButton, CharSequence rightButton,
                                      boolean isCanceledOnTouchOutside, boolean isCancelable, final OkExitDialogListener okExitListener) {
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showOkCancelDisDialog ActivityInvalid....");
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Each call makes a new AlertDialog from the builder created in the constructor, so
        // whatever the builder carries applies to every dialog made this way.
        dialog = dialogBuilder.create();
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        // Every dismissal goes through this listener: the button clicks below, the back key when
        // cancelable, and outside touches when allowed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (okExitListener != null) {
                    okExitListener.onDismissed();
                }
            }
        });

        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();

        // Content is set after show(), replacing the AlertDialog's own layout, so the lookups
        // below find views of R.layout.C.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.C);
        window.getDecorView().setBackgroundResource(R.color.q3);
        TextView textTitle = window.findViewById(R.id.k0);
        // An empty or null title keeps the text the layout already has.
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        TextView textMessage = window.findViewById(R.id.m0);
        // This variant has no message, so that view is hidden.
        textMessage.setVisibility(View.GONE);
        TextView textOk = window.findViewById(R.id.p);
        if (!TextUtils.isEmpty(rightButton)) {
            textOk.setText(rightButton);
        }
        final Context context = getReferenceContext(contextRef);
        // Labels longer than four characters shrink on narrow screens. For example, a
        // six-character label gets 14sp at widthPixels 480 and 16sp at 720. Labels of four or
        // fewer characters keep the layout size, and 16sp is used when the context is gone.
        if (rightButton != null && rightButton.length() > 4) {
            if (contextRef == null || context == null) {
                textOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                if (metrics.widthPixels <= 480) {
                    textOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    textOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }
        }
        // Inside the listener, dialog is the manager's field read at click time. It is dismissed
        // before onOk runs, and onDismissed is also delivered through the dismiss listener.
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okExitListener != null) {
                    okExitListener.onOk();
                }
            }
        });
        TextView textCancel = window.findViewById(R.id.l);
        // An empty left label hides the cancel view and attaches no click listener, which leaves
        // OK as the only button.
        if (TextUtils.isEmpty(leftButton)) {
            MLog.logInfo(logTag, "TextView cancel is gone");
            textCancel.setVisibility(View.GONE);
        } else {
            textCancel.setText(leftButton);
            // Same size rule as the OK label: more than four characters gives 14sp at widthPixels
            // 480 or less and 16sp otherwise.
            if (leftButton.length() > 4) {
                if (contextRef == null || context == null) {
                    textCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    if (metrics.widthPixels <= 480) {
                        textCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    } else {
                        textCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                }
            }
            textCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (okExitListener != null) {
                        okExitListener.onCancel();
                    }
                }
            });
        }

    }

    /**
     * 需要指定是否可点外部/是否可取消
     */
    public void showOkDisDialog(CharSequence message, CharSequence title, CharSequence confirm, boolean isCanceledOnTouchOutside, boolean isCancelable, final OkExitDialogListener okExitListener) {
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showOkDisDialog ActivityInvalid....");
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Same flow as showOkCancelDisDialog, but with layout R.layout.D, a message view and a
        // single confirm button.
        dialog = dialogBuilder.create();
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (okExitListener != null) {
                    okExitListener.onDismissed();
                }
            }
        });

        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.D);
        window.getDecorView().setBackgroundResource(R.color.q3);
        TextView textTitle = window.findViewById(R.id.k0);
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        TextView textMessage = window.findViewById(R.id.l0);
        // The message is hidden when empty and drawn in fake bold when present.
        if (TextUtils.isEmpty(message)) {
            textMessage.setVisibility(View.GONE);
        } else {
            textMessage.setText(message);
            textMessage.getPaint().setFakeBoldText(true);
        }
        TextView text = window.findViewById(R.id.p);
        if (!TextUtils.isEmpty(confirm)) {
            text.setText(confirm);
        }
        final Context context = getReferenceContext(contextRef);
        // Same size rule: a confirm label over four characters gets 14sp when widthPixels is 480
        // or less, otherwise 16sp.
        if (confirm != null && confirm.length() > 4) {
            if (contextRef == null || context == null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                if (metrics.widthPixels <= 480) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }
        }
        // Clicking dismisses the field's dialog and then calls onOk; this variant never calls
        // onCancel.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okExitListener != null) {
                    okExitListener.onOk();
                }
            }
        });

    }

    public void showReportDialog(Dialog reportDialog, DialogInterface.OnDismissListener onDismissListener) {
        if (!isActivityValid()) {
            MLog.logInfo(logTag, "showReportDialog ActivityInvalid....");
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The caller's dialog replaces the field, so later dismissDialog and isDialogShowing calls
        // act on it. It is always cancelable and closable by an outside touch, and the listener is
        // set even when null.
        dialog = reportDialog;
        DialogUseLowLevel.applyLowLevelWindowType(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    /**
     * Every callback defaults to a no-op, so implementers override only the ones they need.
     */
    public interface OkExitDialogListener {
        default void onOk() {
        }

        default void onCancel() {
        }

        default void onNeutral() {
        }

        default void onDismissed() {
        }

    }
}
