/*
 * Builds the content of the permission-denied dialog once the dialog exists. It sets the fixed
 * layout and appends one inflated view per Item to the content list. It then routes the two
 * buttons and the show event to the optional listener. The dialog is made non-cancelable, so
 * closing it depends on what the listener does.
 */
package com.yy.mobile.framework.permission

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout

import com.yy.mobile.framework.R
import com.yy.mobile.framework.dialog.IBaseDialog
import com.yy.mobile.util.log.MLog

class DenyPersDialog(
    private val mContext: Context,
    private val mListener: IDialogListener?,
    private var items: List<Item>
) : IBaseDialog {

    override fun onDialogCreated(dialog: Dialog) {
        // Without a window there is nowhere to put content, so nothing is built and onShow is
        // never reported.
        val dialogWindow = dialog.window ?: return
        MLog.logInfo(TAG, "init execute...")
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
        dialogWindow.setContentView(getDialogId())
        dialog.setCancelable(false)
        val btnOk: Button = dialogWindow.findViewById(R.id.btn_grand_permission)
        val btnCancel: Button = dialogWindow.findViewById(R.id.btn_deny_permission)
        val linearLayout: LinearLayout = dialogWindow.findViewById(R.id.ll_contents)


        for (item in items) {
            // Each Item layout is inflated with no parent, so the layout_ attributes on its root
            // are ignored and LinearLayout defaults apply.
            val contentView = LayoutInflater.from(mContext).inflate(item.layout, null, false)
            linearLayout.addView(contentView)
        }
        btnOk.setOnClickListener { mListener?.onOk() }
        btnCancel.setOnClickListener { mListener?.onCancel() }
        mListener?.onShow()
    }

    override fun getDialogId(): Int {
        return R.layout.dialog_deny_permission
    }

    companion object {
        private const val TAG = "DenyPersDialog"
    }
}
