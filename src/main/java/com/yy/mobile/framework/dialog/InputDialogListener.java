/*
 * Callbacks from InputDialog; onInputConfirm returns whether the dialog should close.
 */
package com.yy.mobile.framework.dialog;

public interface InputDialogListener {
    boolean onInputConfirm(String inputted);

    void cancel();

    void onExtra();
}
