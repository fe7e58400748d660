/*
 * Registers plugin routes with ARouter: initRouter first injects this object so ARouter can fill
 * mPluginInitalizer, then adds that initializer's route map.
 */
package com.yy.dorlania.init

import com.alibaba.android.arouter.facade.annotation.PluginInitalizer
import com.alibaba.android.arouter.facade.template.IPluginInitalizer
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.mobile.util.log.MLog
import kotlin.jvm.JvmField

object HostRouterInit {

    @PluginInitalizer
    @JvmField
    var mPluginInitalizer: IPluginInitalizer? = null


    fun initRouter() {
        ARouter.getInstance().inject(this)
        ARouter.getInstance().addPluginRouteMap(mPluginInitalizer)
        MLog.logInfo("HostRouterInit", "init")
    }
}
