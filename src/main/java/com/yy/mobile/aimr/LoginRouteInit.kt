/*
 * Registers the login plugin's routes with ARouter through a singleton: injectRoute has ARouter
 * fill mPluginInitalizer, then hands that value to addPluginRouteMap.
 */
package com.yy.mobile.aimr

import com.alibaba.android.arouter.facade.annotation.PluginInitalizer
import com.alibaba.android.arouter.facade.template.IPluginInitalizer
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.mobile.util.log.MLog
import kotlin.jvm.JvmField

enum class LoginRouteInit {
    INSTANCE;

    @PluginInitalizer
    @JvmField
    var mPluginInitalizer: IPluginInitalizer? = null

    fun injectRoute() {
        // This step must come first, or a null initializer is registered.
        ARouter.getInstance().inject(this)
        ARouter.getInstance().addPluginRouteMap(mPluginInitalizer)
        MLog.logInfo("LoginRouteInit", "init")
    }

}
