package com.yy.dorlania.qrcode.qrlogin

/**
 * Every method takes the raw string decoded from the scanned QR code, passed on unchanged.
 */
interface IQrCodeLoginPresenter {

    /**
     *  确认扫码登录
     *  @param uri 扫码二维码解出的字符串
     *
     */
    fun confirmLogin(uri: String)

    /**
     *  取消扫码登录
     *  @param uri 扫码二维码解出的字符串
     *
     */
    fun cancelLogin(uri: String)

    /**
     * 主动查询登录状态
     *  @param uri 扫码二维码解出的字符串
     */
    fun checkLogin(uri: String)

}
