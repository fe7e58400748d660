/*
 * Contract for dialog content: it is notified once the dialog is shown, and it exposes an id.
 */
package com.yy.mobile.framework.dialog;

import android.app.Dialog;

public interface IBaseDialog {

    void onDialogCreated(Dialog dialog);

    int getDialogId();
}
