package com.yy.luoxi.framework.service

import com.yy.android.sniper.api.darts.DartsApi
import com.yy.android.sniper.api.darts.DartsFactory
import com.yy.android.sniper.apt.darts.`basesdk$$$DartsFactory$$$Proxy`
import com.yy.mobile.disk.DefaultDiskLruCoreImpl
import com.yy.mobile.disk.IDiskLruCore
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A service asked for by its interface is the implementation its module's Darts factory registers,
 * one shared instance.
 */
@RunWith(RobolectricTestRunner::class)
class CoreFactoryTest {

    @Test
    fun serviceByInterfaceIsTheRegisteredSingleton() {
        DartsApi.init(arrayOf<DartsFactory>(`basesdk$$$DartsFactory$$$Proxy`()))
        CoreFactory.initDarts()

        val core = CoreFactory.getService(IDiskLruCore::class.java)
        assertTrue(core is DefaultDiskLruCoreImpl)
        assertSame(core, CoreFactory.getService(IDiskLruCore::class.java))
    }
}
