/*
 * A two-button confirm dialog configured through its constructor properties. onDialogCreated
 * applies cancelability and shows the dialog. It then sets the window content and background and
 * fills the title, message, OK and cancel views. Each button dismisses the dialog before passing
 * control to the optional listener's onOk or onCancel.
 */
package com.yy.mobile.framework.dialog

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.duowan.companion.base.R

class OkCancelTitleDialogV2(
    var mTitle: CharSequence? = null,
    var mMessage: CharSequence? = null,
    var mOkLabel: CharSequence? = null,
    var mOkLabelColor: Int = 0,
    var mCancelLabel: CharSequence? = null,
    var mCancelLabelColor: Int = 0,
    var mCancelable: Boolean = false,
    var mL: OkCancelDialogListener? = null,
) : IBaseDialog {
    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            // mCancelable controls both back-key cancel and outside-touch cancel, so the default
            // false keeps the dialog up until a button is pressed.
            setCancelable(mCancelable)
            setCanceledOnTouchOutside(mCancelable)
            show()
            window!!.apply {
                setContentView(getDialogId())
                setBackgroundDrawableResource(R.color.h1)
            }.run {
                (findViewById<View>(com.yy.mobile.framework.R.id.k0) as TextView).apply {
                    // Null or empty text leaves the layout's own text in place, and a colour of 0
                    // likewise keeps the layout's colour, so 0 works as "unset" and cannot be
                    // requested as a colour.
                    if (!mTitle.isNullOrEmpty()) {
                        text = mTitle
                    }
                }
                (findViewById<View>(com.yy.mobile.framework.R.id.m0) as TextView).apply {
                    if (!mMessage.isNullOrEmpty()) {
                        text = mMessage
                    }
                }
                (findViewById<View>(com.yy.mobile.framework.R.id.p) as TextView).apply {
                    if (mOkLabelColor != 0) {
                        setTextColor(mOkLabelColor)
                    }
                    if (!mOkLabel.isNullOrEmpty()) {
                        text = mOkLabel
                    }
                    // The dialog is dismissed first, so it closes even when no listener is set.
                    setOnClickListener {
                        dialog.dismiss()
                        if (mL != null) {
                            mL?.onOk()
                        }
                    }
                }
                (findViewById<View>(com.yy.mobile.framework.R.id.l) as TextView).apply {
                    if (mCancelLabelColor != 0) {
                        setTextColor(mCancelLabelColor)
                    }
                    if (!mCancelLabel.isNullOrEmpty()) {
                        text = mCancelLabel
                    }
                    setOnClickListener {
                        dialog.dismiss()
                        if (mL != null) {
                            mL?.onCancel()
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout that onDialogCreated puts into the window.
     */
    override fun getDialogId(): Int {
        return com.yy.mobile.framework.R.layout.r
    }
}
