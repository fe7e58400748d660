/*
 * ARouter business service bound to the /Login/dialog route. Running it only substitutes an empty
 * Bundle for a null one and logs that bundle along with the caller's context class. No setup
 * happens at init, and nothing in the bundle is read or acted on.
 */
package com.yy.mobile.aimr.service

import android.content.Context
import android.net.Uri
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.yy.mobile.util.log.MLog

@Route(path = "/Login/dialog", name = "")
@RouteDoc(
    desc = "",
    eg = "garvato://Login/dialog",
    minVer = "1.0.0"
)
class LoginDialogService : BusinessService {

    val TAG = "LoginDialogService"

    override fun init(context: Context?) {

    }

    override fun run(uri: Uri?, context: Context?, newBundle: Bundle?) {
        var bundle = newBundle
        if (bundle == null) {
            bundle = Bundle()
        }
        MLog.logInfo(TAG, "newBundle:" + bundle + ", context: " + context?.javaClass?.name)
    }
}
