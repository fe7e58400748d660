/*
 * A single-instance enum whose injectRoute makes ARouter fill the @PluginInitalizer field and then
 * registers that initializer's route map.
 */
package com.duowan.companion.reactnative

import com.alibaba.android.arouter.facade.annotation.PluginInitalizer
import com.alibaba.android.arouter.facade.template.IPluginInitalizer
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.mobile.util.log.MLog
import kotlin.jvm.JvmField

enum class RNRouteInit {
    INSTANCE;

    @JvmField
    @PluginInitalizer
    var mPluginInitalizer: IPluginInitalizer? = null

    fun injectRoute() {
        // Injection must come first, because mPluginInitalizer stays null until it runs.
        ARouter.getInstance().inject(this)
        ARouter.getInstance().addPluginRouteMap(mPluginInitalizer)
        MLog.logInfo("com.duowan.companion.reactnative.RNRouteInit", "init")
    }

}
