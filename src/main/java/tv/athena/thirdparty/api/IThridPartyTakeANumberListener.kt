/*
 * Receives the outcome of takeANumber: user info on success, or a fail result plus its throwable.
 */
package tv.athena.thirdparty.api

/**
 * 第三方登录回调结果
 */
interface IThridPartyTakeANumberListener {

    fun onTANSuccess(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo)
    fun onTANFailed(product: ThirdPartyProduct, result: ThirdPartyFailResult, throwable: Throwable)
}
