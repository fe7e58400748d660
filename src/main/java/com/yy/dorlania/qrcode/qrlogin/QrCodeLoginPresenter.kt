/*
 * Carries out scan login actions for the view. confirmLogin remembers the uri, stores it in
 * CommonPref under "QrCode", shows the confirm progress and calls YYAuthSDK's qrLoginConfirm with
 * the logged-in uid; cancelLogin calls qrLoginCancel. Outcomes come back as bus events through the
 * event binder, which is bound in onCreate and unbound in onDestroy. Confirm success finishes the
 * view and confirm failure shows an error dialog. loginFinished records whether a confirm
 * succeeded, so that onDestroy reports an error only otherwise.
 */
package com.yy.dorlania.qrcode.qrlogin

import android.os.Bundle

import com.yy.android.sniper.annotation.inject.BusEvent
import com.yy.android.sniper.api.event.EventBinder
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.framework.mvp.MvpPresenter
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginCancelFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginCancelSuccess_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginConfirmFail_EventArgs
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginConfirmSuccess_EventArgs
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.torlenor.YYAuthSDK

import org.json.JSONObject

class QrCodeLoginPresenter : MvpPresenter<IQrCodeLoginView?>(), IQrCodeLoginPresenter {
    companion object {
        const val TAG = "QrCodeLoginPresenter"
        const val ERROR_CODE_1 = 1140024
        const val ERROR_CODE_2 = 1140026
    }

    /**
     * Set only by onScanLoginConfirmSuccess and read in onDestroy.
     */
    private var loginFinished: Boolean = false
    /**
     * Readable by the activity but set only in confirmLogin; it stays "" until a confirm is
     * attempted.
     */
    var qrCodeUri: String = ""
        private set
    /**
     * Created once in onEventBind and reused on later binds.
     */
    private var eventBinder: EventBinder<QrCodeLoginPresenter>? = null

    /**
     * 扫码登录确认成功
     */
    @BusEvent()
    fun onScanLoginConfirmSuccess(eventArgs: IAuthClient_onScanLoginConfirmSuccess_EventArgs?) {
        // Set before the view check, so a success that arrives with no view attached still stops
        // onDestroy from reporting an error.
        loginFinished = true
        if(view != null){
            view?.onLoginSuccess()
        }
    }

    @BusEvent()
    fun onScanLoginCancelSuccess(eventArgs: IAuthClient_onScanLoginCancelSuccess_EventArgs?) {
    }

    /**
     * 扫码登录失败
     */
    @BusEvent()
    fun onScanLoginConfirmFail(eventArgs: IAuthClient_onScanLoginConfirmFail_EventArgs?) {
        // With no view attached, the failure can only be shown as a toast.
        if (view == null) {
            SingleToastUtil.showDefaultToast("登陆失败，请返回扫码页重新扫码登陆")
        } else {
            try {
                // A result that fails to parse throws here; the exception is logged and the code
                // falls through to the generic failure dialog.
                val json = JSONObject(eventArgs?.result)
                val rescode = json.optString("rescode", "")
                // optString turns a numeric code into text too. For example, {"rescode":-13} gives
                // "-13", shows the "登录超时" dialog and returns early, while {"rescode":-1} reaches
                // the "登录失败" dialog.
                if (rescode == "-13") {
                    if (view != null) {
                        view?.showErrorDialog("登录超时")
                    }
                    return
                }
            } catch (e: Exception) {
                MLog.logErrorWithThrowable(TAG, "onScanLoginConfirmFail parse Fail:", e)
            }
            if (view != null) {
                view?.showErrorDialog("登录失败")
            }
        }
    }

    /**
     * 取消扫码登录失败
     */
    @BusEvent()
    fun onScanLoginCancelFail(eventArgs: IAuthClient_onScanLoginCancelFail_EventArgs?) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onEventBind()
    }

    /**
     * The error is reported before the event unbind, whenever no confirm succeeded during this
     * presenter's life.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!loginFinished) {
            // 主动停止
            QrCodeHiidoStatistic.reportError("")
        }
        onEventUnBind()
        MLog.logInfo(TAG, "onDestroy")
    }

    /**
     * Repeat calls are safe, because bindEvent's invoke guard stops the same binder from
     * subscribing twice.
     */
    override fun onEventBind() {
        super.onEventBind()
        if (eventBinder == null) {
            eventBinder = `QrCodeLoginPresenter$$EventBinder`()
        }
        eventBinder?.bindEvent(this)
    }

    override fun onEventUnBind() {
        super.onEventUnBind()
        eventBinder?.unBindEvent()
    }

    /**
     *  确认扫码登录
     *  @param uri 扫码二维码解出的字符串
     *
     */
    override fun confirmLogin(uri: String) {
        MLog.logPrintFormat(
            TAG,
            "qrCodeConfirm uri:%s",uri
        )
        // Only here is qrCodeUri set, so the activity's reportScan gets the uri of the last
        // confirm attempt.
        qrCodeUri = uri
        CommonPref.getInstance().put("QrCode",uri)
        view?.showProgress(QrCodeType.CONFIRM)
        // The outcome is not returned here; it is handled in onScanLoginConfirmSuccess or
        // onScanLoginConfirmFail when their events arrive.
        YYAuthSDK.INSTANCE.qrLoginConfirm(uri, LoginUtil.getLoggedUid().toString())
    }

    /**
     *  取消扫码登录
     *  @param uri 扫码二维码解出的字符串
     *
     */
    override fun cancelLogin(uri: String) {
        MLog.logPrintFormat(
            TAG,
            "qrCodeCancel uri:%s",uri
        )
        // Unlike confirmLogin, this shows no progress and changes no presenter state.
        YYAuthSDK.INSTANCE.qrLoginCancel(uri, LoginUtil.getLoggedUid().toString())
    }

    /**
     * 主动查询登录状态
     */
    override fun checkLogin(uri: String) {
        MLog.logPrintFormat(
            TAG,
            "qrCodeCheck uri:%s",uri
        )
      }


}
