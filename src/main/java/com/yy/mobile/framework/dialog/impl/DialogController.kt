/*
 * Process-wide singleton that answers each layout query by forwarding it to a held
 * IDialogController, so callers get whatever layout id that delegate returns.
 */
package com.yy.mobile.framework.dialog.impl

object DialogController : IDialogController {

   /**
    * Private and never reassigned in this object, so every getter returns DialogControllerImpl's
    * answer.
    */
   private var delegate : IDialogController = DialogControllerImpl()

    override fun getBaseDialogLayout(): Int {
        return delegate.getBaseDialogLayout()
    }

    override fun getLoadingDialogLayout(): Int {
        return delegate.getLoadingDialogLayout()
    }

    override fun getAlertDialogLayout(): Int {
        return delegate.getAlertDialogLayout()
    }

    override fun getTipDialogLayout(): Int {
        return delegate.getTipDialogLayout()
    }

    override fun getConfirmDialogLayout(): Int {
        return delegate.getConfirmDialogLayout()
    }

}
