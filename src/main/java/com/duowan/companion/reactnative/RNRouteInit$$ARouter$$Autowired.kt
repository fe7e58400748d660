package com.duowan.companion.reactnative

import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.routes.`ARouter$$PluginInitalizer$$reactnative`

/** What ARouter's processor makes for RNRouteInit's @PluginInitalizer field: the module's route table. */
class `RNRouteInit$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        (target as RNRouteInit).mPluginInitalizer = `ARouter$$PluginInitalizer$$reactnative`()
    }
}
