/*
 * Callbacks for the confirm and cancel buttons of the OK/cancel dialogs.
 */
package com.yy.mobile.framework.dialog;

/**
 * 确定和取消按钮的监听
 */
public interface OkCancelDialogListener {
    void onOk();

    void onCancel();
}
