package tv.athena.thirdparty.api

/**
 * 第三方登录结果回调结果
 */
interface IThirdPartyListener {

    /**
     * 第三方登录成功
     * @param product ThirdPartyProduct
     */
    fun onTPLSuccess(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo)

    /**
     * 第三方登录失败
     * @param product ThirdPartyProduct
     * @param result ThirdPartyFailResult
     */
    fun onTPLFailed(product: ThirdPartyProduct, result: ThirdPartyFailResult, throwable: Throwable)

    /**
     * 第三方登录被取消
     * @param product ThirdPartyProduct
     */
    fun onCancel(product: ThirdPartyProduct)
}
