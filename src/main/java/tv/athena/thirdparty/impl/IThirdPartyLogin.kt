/*
 * Defines the contract for one login provider bound to a fixed ThirdPartyProduct. Subclasses must
 * report availability, log in and out, handle activity results and release resources. Reset,
 * number taking and SDK setup do nothing unless overridden.
 */
package tv.athena.thirdparty.impl

import android.app.Activity
import android.content.Intent
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.IThridPartyTakeANumberListener
import tv.athena.thirdparty.api.ThirdPartyProduct

abstract class IThirdPartyLogin {
    /**
     * Set once by the constructor and never reassigned here.
     */
    private val product: ThirdPartyProduct

    constructor(product: ThirdPartyProduct) {
        this.product = product
    }

    open fun getProduct(): ThirdPartyProduct {
        return product
    }

    open fun onReset() {}

    abstract fun isAvailable(): Boolean

    abstract fun login(activity: Activity, listener: IThirdPartyListener)

    abstract fun logout()

    open fun takeNumber(activity: Activity, listener: IThridPartyTakeANumberListener) {}

    open fun <T> initSdk(activity: Activity, listener: IThirdPartyListener, sdkApi: T) {}

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    abstract fun release()
}
