package com.yy.luoxi.framework.service

import com.duowan.basesdk.app.IAppOptCore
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
        assertTrue(Axis.getService(ILogService::class.java) is LogService)
    }
}
