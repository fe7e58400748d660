/*
 * Holds one process-wide IThirdParty and forwards activity results to it. Until setThirdParty
 * supplies a non-null instance, every result returns false.
 */
package tv.athena.thirdparty.impl

import android.content.Intent
import tv.athena.thirdparty.api.IThirdParty

object ThirdPartyBase {

    private var thirdParty: IThirdParty? = null

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        thirdParty?.let {
            return it.onActivityResult(requestCode, resultCode, data)
        }
        return false
    }

    fun getThirdParty(): IThirdParty? {
        return thirdParty
    }

    /**
     * Passing null detaches the current instance.
     */
    fun setThirdParty(thirdParty: IThirdParty?) {
        ThirdPartyBase.thirdParty = thirdParty
    }
}
