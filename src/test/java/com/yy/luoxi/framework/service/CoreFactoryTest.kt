package com.yy.luoxi.framework.service

import com.duowan.basesdk.app.IAppOptCore
import com.yy.android.sniper.apt.darts.`app$$$DartsFactory$$$Proxy`
import com.yy.android.sniper.apt.darts.`login$$$DartsFactory$$$Proxy`
import com.yy.android.sniper.apt.darts.`pay$$$DartsFactory$$$Proxy`
import com.yy.dorlania.awaitAppStart
import com.yy.dual.AppOptCoreImpl
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.hide.impl.LogService

/**
 * Service lookup as the start joins it: a service asked for by its interface is the implementation that its
 * module's Darts factory registers (InitCoreOnCreateTask), one shared instance; Axis gives the class that its
 * @ServiceRegister/$$AxisBinder names.
 */
@RunWith(RobolectricTestRunner::class)
class CoreFactoryTest {

    @Test
    fun serviceByInterfaceIsTheRegisteredSingleton() {
        awaitAppStart()

        val core = CoreFactory.getService(IAppOptCore::class.java)
        assertTrue(core is AppOptCoreImpl)
        assertSame(core, CoreFactory.getService(IAppOptCore::class.java))
        // every interface the start's factories list gives an implementation of that interface (the
        // generated tables are untyped, so a branch handing out the wrong class would compile)
        listOf(`login$$$DartsFactory$$$Proxy`(), `pay$$$DartsFactory$$$Proxy`(), `app$$$DartsFactory$$$Proxy`())
            .flatMap { it.dartsMap.keys }.forEach { itf ->
                assertTrue(itf.name, itf.isInstance(CoreFactory.getService(itf as Class<Any>)))
            }
        assertTrue(Axis.getService(ILogService::class.java) is LogService)
    }
}
