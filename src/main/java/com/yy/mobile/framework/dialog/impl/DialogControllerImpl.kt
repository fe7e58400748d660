/*
 * Default IDialogController that maps each dialog style to a fixed layout resource id from the
 * framework's R class; DialogController forwards its queries to an instance of it.
 */
package com.yy.mobile.framework.dialog.impl

import com.yy.mobile.framework.R

class DialogControllerImpl : IDialogController {
    override fun getBaseDialogLayout(): Int {
        return R.layout.m
    }

    override fun getLoadingDialogLayout(): Int {
        return R.layout.q
    }

    override fun getAlertDialogLayout(): Int {
        return R.layout.t
    }

    override fun getTipDialogLayout(): Int {
        return R.layout.n
    }

    override fun getConfirmDialogLayout(): Int {
        return R.layout.l
    }
}
