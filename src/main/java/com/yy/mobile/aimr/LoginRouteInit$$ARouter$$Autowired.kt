/*
 * Fills the plugin-initializer field of a LoginRouteInit when ARouter injects into it, creating a
 * new `ARouter$$PluginInitalizer$$login` instance and also fetching SerializationService from
 * ARouter.
 */
package com.yy.mobile.aimr

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$PluginInitalizer$$login`

open class `LoginRouteInit$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        // Throws ClassCastException for any other target type.
        target as LoginRouteInit
        target.mPluginInitalizer = `ARouter$$PluginInitalizer$$login`()
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    }
}
