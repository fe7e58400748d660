/*
 * Extends the confirm/cancel callbacks with an onDelete callback.
 */
package com.yy.mobile.framework.dialog;

public interface OkCancelDialogV2Listener extends OkCancelDialogListener{
    void onDelete();
}
