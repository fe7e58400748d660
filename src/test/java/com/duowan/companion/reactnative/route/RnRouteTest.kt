/*
 * Follows RN links through ARouter from a plain FragmentActivity once the app has started, and
 * checks what each link shows. The full-window link is checked in two steps. First, the started
 * intent must name CommonRnActivity and carry bundle 98. Then that activity is built from the
 * intent so its title view can be read. The other three links are followed one after another on
 * the same screen, each followed by idling the main looper. That attaches the dialog or view
 * before it is looked up by tag or as the content's last child.
 */
package com.duowan.companion.reactnative.route

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.reactnative.route.view.RouteRnView
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.awaitStartedActivity
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.activity.CommonRnActivity
import com.yy.mobile.reactnative.ui.dialog.YYCenterRnDialogFragment
import com.yy.mobile.reactnative.ui.dialog.YYCommonRnDialogFragment
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.react_native.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The RN links (routes that the SDK start registers): /YCT/openFullWindow opens the RN page with its title;
 * /YCT/openHalfWindow and /YCT/openCenterPopView show the RN dialog each asks for over the current screen;
 * /YCT/openFullView lays the RN view it names over the whole content of the current screen.
 */
@RunWith(RobolectricTestRunner::class)
class RnRouteTest {

    @Test
    fun fullWindowLinkOpensTheRnPageWithItsTitle() {
        awaitAppStart()
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance().build(Uri.parse("dorlania://YCT/openFullWindow?bundleId=98&componentName=DorlaNiaRn&title=Hello"))
            .navigation(home)
        // Robolectric doesn't act on a started activity, so the intent is taken here and the page
        // is built from it below.
        val next = awaitStartedActivity(home)!!
        assertEquals(CommonRnActivity::class.java.name, next.component!!.className)
        // fromIntent reads the load info the route packed into the intent; the link's bundleId=98
        // must come through.
        assertEquals(98, YYReactNativeLauncher.YYReactNativeLoadInfo.fromIntent(next)!!.bundleId)

        val page = Robolectric.buildActivity(CommonRnActivity::class.java, next).setup().get()
        // Idling lets the page's posted setup finish before the title is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Hello", page.findViewById<TextView>(R.id.j).text.toString())
    }

    @Test
    fun halfCentreAndFullViewLinksShowTheirRnOverTheCurrentScreen() {
        awaitAppStart()
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun follow(link: String) {
            ARouter.getInstance().build(Uri.parse(link)).navigation(home)
            shadowOf(Looper.getMainLooper()).idle()
        }
        follow("dorlania://YCT/openHalfWindow?bundleId=98&componentName=DorlaNiaRn&portraitRatio=0.5")
        // Found by the tag it is added under; the cast fails if a fragment of another type holds
        // that tag.
        val half = home.supportFragmentManager.findFragmentByTag("YYCommonRnDialogFragment") as YYCommonRnDialogFragment
        assertEquals(98, YYReactNativeLauncher.YYReactNativeLoadInfo.fromBundle(half.arguments)!!.bundleId)
        assertTrue(half.dialog!!.isShowing)

        follow("dorlania://YCT/openCenterPopView?bundleId=98&componentName=DorlaNiaRn&width=300&height=200")
        val centre = home.supportFragmentManager.findFragmentByTag("YYCenterRnDialogFragment") as YYCenterRnDialogFragment
        assertTrue(centre.dialog!!.isShowing)

        follow("dorlania://YCT/openFullView?bundleId=98&componentName=DorlaNiaRn")
        val content = home.findViewById<ViewGroup>(android.R.id.content)
        // The full view is added last, so it is the content's last child; its first child is the
        // RN view carrying the link's load info.
        val full = content.getChildAt(content.childCount - 1) as RouteRnView
        assertEquals(98, (full.getChildAt(0) as YYReactNativeView).loadInfo!!.bundleId)
    }
}
