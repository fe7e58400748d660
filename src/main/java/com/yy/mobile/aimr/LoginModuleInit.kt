/*
 * Starts the login module. init always injects routes, while the database and udb setup, and the
 * choice between auto-login and hdid reporting, run only on the first call.
 */
package com.yy.mobile.aimr

import android.app.Application
import com.duowan.basesdk.userapi.ILoginCore
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.torlenor.YYAuthSDK
import com.garvato.core.db.DbAuth

object LoginModuleInit {
    private var TAG = "LoginModuleInit"
    /**
     * Plain flag, set before the setup steps, so a later call skips them even if one of those
     * steps threw.
     */
    private var hasInitUdb = false
    fun init(application: Application) {
        LoginRouteInit.INSTANCE.injectRoute()
        initUdb(application)
        MLog.logInfo("LoginModuleInit", "init")
    }

    private fun initUdb(context: Application) {
        if (hasInitUdb) {
            MLog.logInfo(TAG, "udb has init")
            return
        }
        MLog.logInfo(TAG, "initUdb")
        hasInitUdb = true
        DbAuth.init(BasicConfig.getInstance().appContext)
        DartsApi.getDartsNullable(ILoginCore::class.java).initUdb()
        if (DartsApi.getDartsNullable(ILoginCore::class.java).isAutoLoginAble()) {
            // 自动登录
            MLog.logError(TAG, "autoLogin")
            LoginNav.autoLogin()
        } else {
            // 上报hdid
            HiidoSDK.instance().getHdidAsync(context) { hdid ->
                MLog.logError(TAG, "not auto login, set hdid: $hdid")
                // Runs in the callback once HiidoSDK supplies the hdid, which is passed on to
                // YYAuthSDK.
                YYAuthSDK.INSTANCE.getHdidSdkCodeAndReport(hdid)
            }
        }
    }
}
