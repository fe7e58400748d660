package com.yy.mobile.reactnative

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.duowan.companion.reactnative.YYReactPackage
import com.yy.dorlania.MainActivity
import com.yy.mobile.mediaplayer.MediaPlayerReactPackage
import com.yy.mobile.reactnative.rnbridge.modules.RNLogModule
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.reactnativeyyui.YYComponentsReactPackage
import com.yy.mobile.reactnativeyyui.nativepress.NativePressViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README example: a ReactApplicationContext for the app's main page, which hosts its RN entry, native modules
 * and a view manager called as JS calls them (no JS engine runs here).
 */
@RunWith(RobolectricTestRunner::class)
class RnModulesExampleTest {

    @Test
    fun modulesAndViewManagerWorkAsJsCallsThem() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val reactContext = ReactApplicationContext(activity)

        // AndroidContainerModule holds the host Activity of the instance
        val container = RnContainerModule(reactContext)
        container.activity = activity
        assertSame(activity, container.activity)

        // LogModule.info(tag, content) from JS lands in the RN log with the "RNLog-" prefix
        val lines = mutableListOf<String>()
        RLog.setLogImpl(object : RLog.ILog {
            override fun verbose(tag: String?, msg: String?, vararg args: Any?) {}
            override fun debug(tag: String?, msg: String?, vararg args: Any?) {}
            override fun info(tag: String?, msg: String?, vararg args: Any?) { lines += "$tag: $msg" }
            override fun trace(tag: String?, msg: String?, vararg args: Any?) {}
            override fun error(tag: String?, msg: String?, vararg args: Any?) {}
            override fun errorWithThrowable(tag: String?, msg: String?, tr: Throwable?, vararg args: Any?) {}
        })
        RNLogModule(reactContext).info("demo", "hello from js")
        RLog.setLogImpl(null)
        assertEquals(listOf("RNLog-demo: hello from js"), lines)

        // <NativePressView enablePress={false} enableLongPress /> : the manager comes from the package the SDK start registers
        val manager = YYComponentsReactPackage().createViewManager(reactContext, "NativePressView") as NativePressViewManager
        val props = ReactStylesDiffMap(JavaOnlyMap.of("enablePress", false, "enableLongPress", true))
        val view = manager.createView(7, ThemedReactContext(reactContext, activity), props, null, JSResponderHandler())
        assertEquals(7, view.id)
        assertFalse(view.isEnabled)
        assertTrue(view.isLongClickable)

        // every view manager the SDK start registers is built through its package, under the name JS looks up
        val managers = YYComponentsReactPackage().createViewManagers(reactContext) +
            YYReactPackage().createViewManagers(reactContext) + MediaPlayerReactPackage().createViewManagers(reactContext)
        assertEquals(setOf("RNCMaskedView", "RTNGradientTextView", "BVMarqueeContainer", "RTNTouchView",
            "NestedScrollableContainer", "RTNPathProgressBar", "RTNDialogHostView", "RTNIdentifyView", "YYDrawerLayout",
            "NativePressView", "RTNGalleryView", "RTNBundleContainer", "RTNAnimationPlayer", "RTNLinearGradient",
            "YYWebViewHost", "RTNMediaPlayer"), managers.map { it.name }.toSet())
    }
}
