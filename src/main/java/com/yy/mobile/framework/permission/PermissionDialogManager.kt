/*
 * Configures and shows the permission explanation dialog through chained setters: set the context,
 * items and listener, then call show. show returns quietly when the context is not alive or there
 * are no items. Otherwise it creates a new DialogManager and wraps the caller's listener so that
 * confirm and cancel dismiss the dialog before forwarding. Any throwable raised while showing is
 * logged and swallowed.
 */
package com.yy.mobile.framework.permission

import android.content.Context

import com.yy.mobile.framework.dialog.DialogManager
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.log.MLog

/**
 * @description: 权限弹窗管理类
 **/
class PermissionDialogManager(mContext: Context) {
    private var context: Context = mContext
    private var listener: IDialogListener? = null
    private var items: List<Item>? = null
    private var dialogManager: DialogManager? = null

    fun setContext(mContext: Context): PermissionDialogManager {
        this.context = mContext
        return this
    }

    fun setItems(mItems: List<Item>?): PermissionDialogManager {
        this.items = mItems
        return this
    }

    fun setListener(mDialogListener: IDialogListener?): PermissionDialogManager {
        this.listener = mDialogListener
        return this
    }

    fun show() {
        MLog.logInfo(TAG, "show")
        if (!ActUtils.isContextAlive(context)) {
            MLog.logInfo(TAG, "context:$context is not valid,return")
            return
        }
        if (items.isNullOrEmpty()) {
            return
        }
        try {
            // Each show replaces this field, so dismiss reaches only the most recently shown
            // dialog.
            dialogManager = DialogManager(context)
            dialogManager?.showTitleMessageDialog(
                DenyPersDialog(
                    context,
                    object : IDialogListener {
                        override fun onShow() {
                            listener?.onShow()
                        }

                        override fun onCancel() {
                            // Dismissal is requested before the caller's listener runs, for both
                            // cancel and confirm.
                            dialogManager?.dismissDialog()
                            listener?.onCancel()
                        }

                        override fun onOk() {
                            dialogManager?.dismissDialog()
                            listener?.onOk()
                        }
                    },
                    items!!
                )
            )
        } catch (t: Throwable) {
            MLog.logErrorWithThrowable(TAG, "show err: ", t)
        }
    }

    fun dismiss() {
        dialogManager?.dismissDialog()
    }

    companion object {
        private const val TAG = "PermissionDialogManager"
    }
}
