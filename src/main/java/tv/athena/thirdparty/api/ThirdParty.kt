/*
 * Static entry point that forwards every call to the IThirdParty held in delegate. While delegate
 * is null each call does nothing, so an implementation must be assigned before logins, results or
 * logout take effect. @JvmStatic lets Java callers use these as plain static methods.
 */
package tv.athena.thirdparty.api

import android.app.Activity
import android.content.Intent

object ThirdParty {

    var delegate: IThirdParty? = null

    @JvmStatic
    fun takeANumber(activity: Activity, product: ThirdPartyProduct, listener: IThridPartyTakeANumberListener) {
        delegate?.takeANumber(activity, product, listener)
    }

    @JvmStatic
    fun thirdParty(activity: Activity, product: ThirdPartyProduct) {
        delegate?.thirdParty(activity, product)
    }

    @JvmStatic
    fun <T> thirdPartyBySdkApi(activity: Activity, product: ThirdPartyProduct, sdkApi: T) {
        delegate?.thirdPartyBySdkApi(activity, product, sdkApi)
    }

    /**
     * deviceId defaults to an empty string and the client system is always sent as "android", so
     * callers pass one argument fewer than the interface takes.
     */
    @JvmStatic
    fun unBindThirdToken(activity: Activity,
                         appId: String,
                         deviceId: String = "",
                         otpTicket: String,
                         region: String,
                         product: ThirdPartyProduct,
                         url: String) {
        val clientSys = "android"
        delegate?.unBindThirdToken(activity, appId, deviceId, otpTicket, region, clientSys, product, url)
    }

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null Intent is dropped here because the interface requires a non-null one; the
        // delegate's Boolean result is discarded.
        data?.let { delegate?.onActivityResult(requestCode, resultCode, it) }
    }

    @JvmStatic
    fun logout(product: ThirdPartyProduct) {
        delegate?.logout(product)
    }

    @JvmStatic
    fun setEventListener(listener: IThirdPartyListener) {
        delegate?.setEventListener(listener)
    }

    @JvmStatic
    fun removeEventListener() {
        delegate?.removeEventListener()
    }

    @JvmStatic
    fun onDestroy() {
        delegate?.onDestroy()
    }
}
