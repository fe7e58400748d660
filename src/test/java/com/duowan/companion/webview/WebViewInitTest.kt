package com.duowan.companion.webview

import android.app.Activity
import android.os.Looper
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.duowan.companion.webview.method.ui.GotoMethods
import com.duowan.companion.webview.method.ui.sharpgirls.NativeToH5orRNJsEventMgr
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.rxbus.RxBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The web module's start (what InitCommonSdkOnCreateTask calls once privacy is consented): its routes join
 * ARouter and native bus events reach pages.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewInitTest {

    @Test
    fun injectRouteForwardsBusEventsToPagesAndRunsWebRoutes() {
        awaitAppStart() // the start sets up ARouter
        WebViewInit.injectRoute()

        val toPages = mutableListOf<NativeToH5orRNJsEvent>()
        val invites = mutableListOf<OnInviteInfoEvent>()
        val d1 = RxBus.getDefault().toObservable(NativeToH5orRNJsEvent::class.java).subscribe { toPages.add(it) }
        val d2 = RxBus.getDefault().toObservable(OnInviteInfoEvent::class.java).subscribe { invites.add(it) }
        try {
            RxBus.getDefault().post(IAuthClient_onLogout_EventArgs())
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(NativeToH5orRNJsEventMgr.BRIDGE_EVENT, toPages.single().extra)
            assertEquals("LogoutEvent", JSONObject(toPages.single().payload).getString("type"))

            // a page's link (JS ui.goto) to a route of the web module runs its service
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            GotoMethods().invoke("""{"uri":"dorlania://Native/PopWin?shareUid=7&gid=8"}""", activity, null, null)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("7", invites.single().shareUid)
            assertEquals("8", invites.single().gid)
        } finally {
            d1.dispose()
            d2.dispose()
        }
    }

}
