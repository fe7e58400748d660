package com.yy.mobile.reactnative

import android.app.Activity
import android.app.Application
import android.util.Log
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.yy.mobile.reactnative.rnbridge.modules.RNLogModule
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnativeyyui.nativepress.NativePressViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The README example: a ReactApplicationContext for an Activity, native modules and a view manager called
 * as JS calls them (no JS engine runs here).
 * Stopgap: plain Application and Activity until DorlaNiaApp and MainActivity compile.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RnModulesExampleTest {

    @Test
    fun modulesAndViewManagerWorkAsJsCallsThem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reactContext = ReactApplicationContext(activity)

        // AndroidContainerModule holds the host Activity of the instance
        val container = RnContainerModule(reactContext)
        container.activity = activity
        assertSame(activity, container.activity)

        // LogModule.info(tag, content) from JS lands in the RN log with the "RNLog-" prefix
        RNLogModule(reactContext).info("demo", "hello from js")
        val line = ShadowLog.getLogsForTag("RNLog-demo").single()
        assertEquals(Log.INFO, line.type)
        assertEquals("hello from js", line.msg)

        // <NativePressView enablePress={false} enableLongPress /> : props go through the manager
        val manager = NativePressViewManager()
        val props = ReactStylesDiffMap(JavaOnlyMap.of("enablePress", false, "enableLongPress", true))
        val view = manager.createView(7, ThemedReactContext(reactContext, activity), props, null, JSResponderHandler())
        assertEquals(7, view.id)
        assertFalse(view.isEnabled)
        assertTrue(view.isLongClickable)
    }
}
