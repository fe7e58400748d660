package com.yy.dorlania.init

import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.routes.`ARouter$$PluginInitalizer$$app`

/**
 * Injection class of HostRouterInit (what ARouter's processor makes from its @PluginInitalizer field):
 * hands it the app module's route table, which initRouter then registers.
 */
class `HostRouterInit$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        target as HostRouterInit
        HostRouterInit.mPluginInitalizer = `ARouter$$PluginInitalizer$$app`()
    }
}
