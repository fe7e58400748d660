/*
 * Base dialog fragment that ties event binding to the fragment's life: onEventBind runs after
 * onCreate and onEventUnBind runs after onDestroy, and both are left empty for subclasses. Each
 * created dialog passes through setUseCreateDialogLevel, and a stored dismiss listener runs before
 * the default dismiss handling.
 */
package com.yy.mobile.framework.sniper

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.trello.rxlifecycle3.components.support.RxDialogFragment
import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.framework.dialog.DialogUseLowLevel

/**
 * Dialog fragment that binds events on create and unbinds them on destroy.
 */
open class EventBaseDialogFragment : RxDialogFragment(), EventCompat {
    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onEventBind()
    }

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setUseCreateDialogLevel(dialog)

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        onEventUnBind()
    }

    override fun onDismiss(dialog: DialogInterface) {
        dismissListener?.onDismiss(dialog)
        // Cleared after one call, so the listener fires for a single dismissal and the fragment
        // stops holding it.
        dismissListener = null
        super.onDismiss(dialog)
    }

    open fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    override fun onEventBind() {}
    override fun onEventUnBind() {}

    /**
     * Override to skip or replace the window adjustment applied to each dialog built in
     * onCreateDialog.
     */
    open fun setUseCreateDialogLevel(dialog: Dialog) {
        DialogUseLowLevel.applyLowLevelWindowType(dialog)
    }
}
