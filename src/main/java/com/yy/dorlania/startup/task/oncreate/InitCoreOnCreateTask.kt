/*
 * Registers the generated Darts factory proxies for the login, pay and app modules with DartsApi,
 * then lets CoreFactory initialize its Darts services. The task declares InitCfgOnCreateTask as
 * its dependency.
 */
package com.yy.dorlania.startup.task.oncreate

import android.content.Context
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.android.sniper.api.darts.DartsFactory
import com.yy.android.sniper.apt.darts.`app$$$DartsFactory$$$Proxy`
import com.yy.android.sniper.apt.darts.`login$$$DartsFactory$$$Proxy`
import com.yy.android.sniper.apt.darts.`pay$$$DartsFactory$$$Proxy`
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.luoxi.startup.task.SchedulerBase

/**
 * @function:
 *    Core/Bsc Dart 初始化
 */
class InitCoreOnCreateTask : SchedulerBase() {
    override fun execute(context: Context) {
        DartsApi.init(
            arrayOf<DartsFactory>(
                `login$$$DartsFactory$$$Proxy`(),
                `pay$$$DartsFactory$$$Proxy`(),
                `app$$$DartsFactory$$$Proxy`()
            )
        )
        // Follows DartsApi.init, which keeps the factory registration ahead of CoreFactory's Darts
        // setup.
        CoreFactory.initDarts()
    }

    override fun dependencies(): List<String> {
       return listOf(InitCfgOnCreateTask::class.java.name)
    }
}
