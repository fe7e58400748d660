package com.yy.mobile.reactnative

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.reactnative.rnbridge.viewmonitor.IRnTabWidget
import com.yy.mobile.reactnative.rnbridge.viewmonitor.ViewMonitorModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/**
 * ViewMonitor's tab calls on a host screen with tabs. A class of its own: the app's RN start, which keeps the list of
 * screens these calls look in, runs once a test JVM, so only the JVM's first test sees the screens it starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RnNativeModulesTest.NoReactNativeJni::class])
class ViewMonitorTabsTest {

    /** A host screen with tabs, as the RN SDK's tab calls expect one: "home", "live", "me", with "live" chosen. */
    class TabsActivity : Activity(), IRnTabWidget {
        private val ids = listOf("home", "live", "me")
        private val tabs by lazy { ids.map { TextView(this).apply { text = it } } }
        override fun getCurrentTabId() = "live"
        override fun getTabViewAt(position: Int): View? = tabs.getOrNull(position)
        override fun removeTabChangedListener(listener: IRnTabWidget.IRnTabChangedListener) = true
        override fun addTabChangedListener(listener: IRnTabWidget.IRnTabChangedListener) = true
        override fun getDefaultTabId() = "home"
        override fun getTabCount() = ids.size
        override fun getTabViewById(tabId: String): View? = tabs.getOrNull(ids.indexOf(tabId))
    }

    @Test
    fun jsGetsTheChosenTabsIndex() {
        awaitAppStart()
        val activity = Robolectric.buildActivity(TabsActivity::class.java).setup().get()
        val ctx = ReactApplicationContext(activity)
        // no JS engine here: the instance only hands the module its queues and an event emitter that drops what it is given
        val queues = ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { throw it }
        ctx.initializeWithInstance(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CatalystInstance::class.java)) { _, m, a ->
            when (m.name) {
                "getJSModule" -> Proxy.newProxyInstance(javaClass.classLoader, arrayOf(a[0] as Class<*>)) { _, _, _ -> null }
                "getReactQueueConfiguration" -> queues
                else -> null
            }
        } as CatalystInstance)
        assertEquals(1.0, ViewMonitorModule(ctx).getCurrentTabWidgetIndex(""), 0.0)
    }
}
