/*
 * Defines the screen-side callbacks for scan login: the presenter uses them to show progress, the
 * platform prompt, code errors and error dialogs, to close dialogs, to exit, and to report a
 * confirmed login.
 */
package com.yy.dorlania.qrcode.qrlogin

import android.content.Context

import com.yy.mobile.framework.mvp.MvpView

interface IQrCodeLoginView : MvpView {
    /**
     * 扫码登录确认成功回调
     */
    fun onLoginSuccess()

    /**
     * 展示扫码的平台，当前是什么平台登录的扫码
     */
    fun showLoginPlatform(platform: String)

    /**
     * 退出
     */
    fun goBack()

    /**
     * 关闭对话框
     */
    fun dismissDialog()

    /**
     * mvp view"parent context"
     */
    fun getContext(): Context

    /**
     * 展示二维码错误
     *
     */
    fun showErrorDialog(title: String)

    /**
     * 展示进度条
     * @param type 二维码状态
     *
     */
    fun showProgress(type: QrCodeType)

    /**
     * 展示扫码登录错误信息
     *
     */
    fun showCodeError(errStr: String)
}
