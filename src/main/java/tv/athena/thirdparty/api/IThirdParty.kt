/*
 * Declares what a third-party login backend provides: starting a login or number fetch for a
 * ThirdPartyProduct, unbinding a token, forwarding activity results, logout, one event listener
 * and teardown. ThirdParty forwards its static calls to an implementation of this.
 */
package tv.athena.thirdparty.api

import android.app.Activity
import android.content.Intent

interface IThirdParty {

    fun thirdParty(activity: Activity, product: ThirdPartyProduct)

    fun takeANumber(activity: Activity, product: ThirdPartyProduct, listener: IThridPartyTakeANumberListener)

    fun unBindThirdToken(activity: Activity,
                         appId: String,
                         deviceId: String,
                         otpTicket: String,
                         region: String,
                         clientSys: String,
                         product: ThirdPartyProduct,
                         url: String)

    fun <T> thirdPartyBySdkApi(activity: Activity, product: ThirdPartyProduct, sdkApi: T)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    fun logout(product: ThirdPartyProduct)

    fun setEventListener(listener: IThirdPartyListener)

    fun removeEventListener()

    fun onDestroy()
}
