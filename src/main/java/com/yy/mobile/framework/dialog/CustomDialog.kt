/*
 * Base for dialogs that keep their Dialog and fill its window with the layout from getDialogId.
 * The hooks run in order: onDialogPrepared, then onDecorViewReady, or onWindowUnavailable when the
 * window is null.
 */
package com.yy.mobile.framework.dialog

import android.app.Dialog
import android.view.View

abstract class CustomDialog : IBaseDialog {
    var dialog: Dialog? = null

    override fun onDialogCreated(dialog: Dialog) {
        this.dialog = dialog
        onDialogPrepared(dialog)
        dialog.window?.let { window ->
            window.setContentView(getDialogId())

            val decorView = window.decorView

            onDecorViewReady(decorView)
        } ?: run {
            onWindowUnavailable()
        }
    }

    open fun onWindowUnavailable() {}

    open fun onDecorViewReady(decorView: View) {}

    open fun onDialogPrepared(dialog: Dialog) {}
}
