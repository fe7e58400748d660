/*
 * Creates and holds the presenter for a QrCodeLoginActivity: bindPresenter stores the activity,
 * builds a new QrCodeLoginPresenter on each call and returns it cast to P, and unbindPresenter
 * clears both references so neither outlives the binding.
 */
package com.yy.dorlania.qrcode.qrlogin

import com.yy.android.sniper.api.mvp.PresenterBinder

class `QrCodeLoginActivity$$PresenterBinder`<P : QrCodeLoginPresenter, V : QrCodeLoginActivity> :
    PresenterBinder<P, V> {
    private var presenter: QrCodeLoginPresenter? = null
    private var activity: QrCodeLoginActivity? = null
    private fun onBind() {
    }

    private fun onUnbind() {
    }

    @Suppress("UNCHECKED_CAST")
    override fun bindPresenter(activity: V?): P? {
        this.activity = activity
        presenter = QrCodeLoginPresenter()
        onBind()
        return presenter as P?
    }

    override fun unbindPresenter() {
        onUnbind()
        activity = null
        presenter = null
    }
}
