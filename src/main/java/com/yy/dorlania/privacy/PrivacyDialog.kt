package com.yy.dorlania.privacy

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.yy.dorlania.R
import com.yy.mobile.framework.dialog.IBaseDialog

/**
 * The first-run consent dialog: the policy text with its links, agree and disagree. It can only
 * be left through one of the two buttons.
 */
class PrivacyDialog(
    private val activity: Activity,
    private val okRunnable: Runnable,
    private val cancelRunnable: Runnable
) : IBaseDialog {

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window ?: return
        window.setContentView(dialogId)
        PrivacyDialogUtil.linkPolicies(PrivacyDialogUtil.createPolicyList(), window.decorView, activity)
        window.findViewById<View>(R.id.btnAgree)?.setOnClickListener {
            dialog.dismiss()
            okRunnable.run()
        }
        window.findViewById<View>(R.id.btnDisagree)?.setOnClickListener {
            dialog.dismiss()
            cancelRunnable.run()
        }
    }

    override fun getDialogId(): Int = R.layout.dialog_privacy
}
