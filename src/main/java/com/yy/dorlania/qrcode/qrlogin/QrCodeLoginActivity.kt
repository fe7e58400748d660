/*
 * Shows the confirm screen for a scanned QR login. onCreate reads the qrcodeId extra, wires the
 * buttons, asks the presenter to check the code and shows the default prompt. Confirm, cancel,
 * back and the system back key pass that id to the presenter, which reports outcomes through the
 * IQrCodeLoginView methods. All dialogs go through one DialogLinkManager, which onDestroy
 * dismisses and drops. codeError records whether showCodeError has switched the screen into its
 * error state.
 */
package com.yy.dorlania.qrcode.qrlogin

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.yy.android.sniper.annotation.mvp.DelegateBind
import com.yy.dorlania.R
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.dialog.OkDialogListener
import com.yy.mobile.framework.dialog.OkTitleDialog
import com.yy.mobile.framework.dialog.ProgressDialog
import com.yy.mobile.framework.immersion.BaseImmersionActivity
import com.yy.mobile.framework.immersion.ImmersionBar
import com.yy.mobile.framework.memoryrecycle.views.YYTextView
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.ui.widget.extend.safeClickBlock
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.invisible
import com.yy.mobile.util.log.MLog

/**
 * 扫码登录Activity
 */
@DelegateBind(presenter = QrCodeLoginPresenter::class)
class QrCodeLoginActivity : BaseImmersionActivity<QrCodeLoginPresenter, IQrCodeLoginView>(),
    IQrCodeLoginView {
    companion object {
        const val TAG = "QrCodeLoginActivity"
    }

    /**
     * Reports a click event tagged with the logged-in uid; the confirm button sends click_type "1"
     * and the cancel button sends "0".
     */
    private fun sendClickStatistic(type: String) {
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60140758",
            "n2212",
            Property().apply { putString("click_type", type) })
    }

    /**
     * Sent once, from onCreate, as the page-view event.
     */
    private fun sendPageStatistic() {
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60140757", "n2212")
    }

    private var dialogLinkManager: DialogLinkManager? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Reads the inherited presenter on first use and keeps that same instance for every later
     * call.
     */
    private val presenterInstance: QrCodeLoginPresenter by lazy { presenter }
    /**
     * Set from the intent in onCreate and passed unchanged to each presenter call.
     */
    var qrCodeId = ""
    /**
     * True after showCodeError, false after showLoginPlatform; onBackPressed passes it to
     * reportScan as the rescan flag.
     */
    private var codeError = false
    private var confirmButton: YYTextView? = null
    private var statusText: TextView? = null
    private var cancelButton: YYTextView? = null
    private var backButton: ImageView? = null
    private var hintView: TextView? = null

    private fun initView() {
        confirmButton = findViewById(R.id.btn_confirm)
        statusText = findViewById(R.id.tv_status)
        cancelButton = findViewById(R.id.btn_cancel)
        backButton = findViewById(R.id.iv_back)
        hintView = findViewById(R.id.tv_hint)
        dialogLinkManager = DialogLinkManager(this)
        // This dialog is reused for the CHECK progress; cancelling it closes the whole screen, not
        // just the dialog.
        progressDialog = ProgressDialog(
            getString(R.string.qrcode_login_loading), true, false, null
        ) {
            MLog.logInfo(TAG, "OnCancelListener")
            dismissAndExit()
        }
        // Back and cancel send a cancel request only when connected, but exit either way, so
        // leaving never waits on the network.
        backButton?.safeClickBlock {
            MLog.logInfo(TAG, "click back btn")
            if (NetworkUtils.isNetworkConnected(this)) {
                presenterInstance.cancelLogin(qrCodeId)
            }
            dismissAndExit()
        }
        // Confirm goes through checkNetwork, which uses isNetworkAvailable and toasts when
        // offline. It does not exit; the screen stays until the presenter calls onLoginSuccess or
        // shows an error dialog.
        confirmButton?.safeClickBlock {
            MLog.logInfo(TAG, "click confirm btn")
            sendClickStatistic("1")
            if (checkNetwork()) {
                presenterInstance.confirmLogin(qrCodeId)
            }
        }
        cancelButton?.safeClickBlock {
            MLog.logInfo(TAG, "click cancel btn")
            sendClickStatistic("0")
            if (NetworkUtils.isNetworkConnected(this)) {
                presenterInstance.cancelLogin(qrCodeId)
            }
            dismissAndExit()
        }

    }

    /**
     * Dismisses the manager's current dialog before finishing.
     */
    private fun dismissAndExit() {
        dismissDialog()
        finish()
    }

    /**
     * Every error shown this way ends the flow, because the dialog's only button calls
     * dismissAndExit.
     */
    private fun showTitleDialog(title: String) {
        OkTitleDialog(
            title,
            "请返回扫码页，重新扫码登陆",
            "知道了",
            0,
            false,
            false,
            true,
            object : OkDialogListener {
                override fun onOk() {
                    dismissAndExit()
                }
            }).run {
            dialogLinkManager?.showDialog(this)
        }
    }

    /**
     * Sets RESULT_OK before finishing so the launching screen learns the login was confirmed.
     */
    override fun onLoginSuccess() {
        dismissDialog()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The platform is only logged, and only when non-empty; the text shown is the same either way.
     * This restores the prompt state that showCodeError changes.
     */
    override fun showLoginPlatform(platform: String) {
        if (platform.isNotEmpty()) {
            MLog.logInfo(TAG, "showLoginPlatform:$platform")
        }
        statusText?.text = getString(R.string.qrcode_login_tips)
        hintView?.visibility = View.VISIBLE
        confirmButton?.text = getString(R.string.qrcode_login_confirm)
        cancelButton?.visibility = View.VISIBLE
        codeError = false
    }

    /**
     * Returns false and shows the "网络不给力" toast when offline; otherwise returns true silently.
     */
    fun checkNetwork(): Boolean {
        return if (!isNetworkAvailable()) {
            SingleToastUtil.showToast(
                getContext(),
                "网络不给力"
            )
            false
        } else {
            true
        }
    }

    fun isNetworkAvailable(): Boolean {
        return NetworkUtils.isNetworkAvailable(this)
    }

    override fun goBack() {
        MLog.logInfo(TAG, "goBack")
        dismissAndExit()
    }

    override fun dismissDialog() {
        dialogLinkManager?.dismissDialog()
    }

    override fun getContext() = this

    override fun showErrorDialog(title: String) {
        showTitleDialog(title)
    }

    /**
     * Does not call super; dismissAndExit finishes the screen instead. The presenter's qrCodeUri
     * is still "" if confirmLogin never ran.
     */
    override fun onBackPressed() {
        MLog.logInfo(TAG, "onBackPressed")
        if (NetworkUtils.isNetworkConnected(this)) {
            presenterInstance.cancelLogin(qrCodeId)
        }
        QrCodeHiidoStatistic.reportScan(
            presenterInstance.qrCodeUri, codeError
        )
        dismissAndExit()
    }

    /**
     * Order matters: the layout must be set before initView looks up views, and initView must run
     * before any presenter call, since it creates the dialogLinkManager that presenter callbacks
     * use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode_login)
        val bundle = intent.extras
        // toString on a null result gives the string "null". For example, a missing bundle or
        // extra makes qrCodeId "null", not "".
        qrCodeId = bundle?.getString("qrcodeId").toString()
        initView()
        presenterInstance.checkLogin(qrCodeId)

        showLoginPlatform("")
        sendPageStatistic()

        ImmersionBar.with(this).fitsSystemWindows(true, R.color.status_bar_color).statusBarAlpha(0.0f).statusBarDarkFont(false).init()
    }

    /**
     * Dismisses first so no dialog stays attached after the references are dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
        dialogLinkManager = null
        progressDialog = null
    }

    /**
     * CHECK reuses the cancellable progressDialog built in initView. Every other type, for example
     * CONFIRM, gets a new default ProgressDialog each time.
     */
    override fun showProgress(type: QrCodeType) {
        dialogLinkManager?.run {
            when (type) {
                QrCodeType.CHECK -> {
                    progressDialog?.let { showDialog(it) }
                }
                else -> showDialog(
                    ProgressDialog()
                )
            }
        }
    }

    /**
     * Replaces the confirm click handler set in initView with one that cancels the login when
     * connected and then finishes.
     */
    override fun showCodeError(errStr: String) {
        confirmButton?.text = getString(R.string.qrcode_login_back)
        statusText?.text = errStr
        confirmButton?.safeClickBlock {
            MLog.logInfo(TAG, "cancel login")
            if (NetworkUtils.isNetworkConnected(this)) {
                presenterInstance.cancelLogin(qrCodeId)
            }
            finish()
        }
        codeError = true
        cancelButton?.invisible()
    }

}
