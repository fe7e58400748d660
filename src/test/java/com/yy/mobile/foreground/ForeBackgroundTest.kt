package com.yy.mobile.foreground

import android.app.Activity
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.activity.YYActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Foreground/background tracking as the start registers it (InitHiidoAndSdkOnCreateTask): while a
 * screen is started (the first start is "back to app") the app counts as foreground and is the current activity; when the last one
 * stops, listeners and the bus hear "to background", and "back to app" when one starts again.
 */
@RunWith(RobolectricTestRunner::class)
class ForeBackgroundTest {

    @Test
    fun lastStopGoesToBackgroundAndStartComesBack() {
        val app = RuntimeEnvironment.getApplication()
        awaitAppStart()
        val heard = mutableListOf<String>()
        IAppForeBackground.getInstance().addForeToBackListener { heard.add("toBack") }
        IAppForeBackground.getInstance().addBackToAppListener { heard.add("backToApp") }
        RxBus.getDefault().observe(IForeBackgroundClient_onFore2background_EventArgs::class.java, false, true)
            .subscribe { heard.add("busToBack") }

        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(AppForegroundCheck.isForeground())
        assertSame(screen.get(), YYActivityManager.INSTANCE.currentActivity)

        screen.pause().stop()
        assertFalse(AppForegroundCheck.isForeground())
        assertTrue(IAppForeBackground.getInstance().isAppOnBackground)
        screen.start()
        assertEquals(listOf("backToApp", "toBack", "busToBack", "backToApp"), heard)
        assertFalse(IAppForeBackground.getInstance().isAppOnBackground)
    }
}
