/*
 * Checks how YYReactNativeLauncher turns a bundle id and module name into a host. A plain launch
 * starts CommonRnActivity with the load info in its intent. A launch with a see-through theme
 * colour starts TranCommonRnActivity instead. createFragment wraps a YYCommonRnFragment whose
 * arguments carry the same load info.
 */
package com.yy.mobile.reactnative.ui

import androidx.fragment.app.FragmentActivity
import com.yy.mobile.reactnative.ui.activity.CommonRnActivity
import com.yy.mobile.reactnative.ui.activity.TranCommonRnActivity
import com.yy.mobile.reactnative.ui.fragment.YYCommonRnFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher opens the RN hosts with the load info; a see-through theme colour picks the translucent page. */
@RunWith(RobolectricTestRunner::class)
class YYReactNativeLauncherTest {

    @Test
    fun launcherOpensHostsWithLoadInfo() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        YYReactNativeLauncher.fromBundleId(98, "DorlaNiaRn").startActivity(activity)
        // nextStartedActivity takes the oldest recorded start off the queue, so the later read
        // sees the second launch.
        val opaque = shadowOf(activity).nextStartedActivity
        assertEquals(CommonRnActivity::class.java.name, opaque.component!!.className)
        val info = YYReactNativeLauncher.YYReactNativeLoadInfo.fromIntent(opaque)!!
        assertEquals(98, info.bundleId)
        assertEquals("DorlaNiaRn", info.moduleName)

        // 0x80FFFFFF is white at alpha 0x80, which is 128 of 255. As a Kotlin literal it is a Long
        // above Int.MAX_VALUE; toInt() keeps the same 32 bits.
        YYReactNativeLauncher.fromBundleId(98, "DorlaNiaRn").setThemeColor(0x80FFFFFF.toInt()).startActivity(activity)
        assertEquals(TranCommonRnActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val fragment = YYReactNativeLauncher.fromBundleId(98, "DorlaNiaRn").createFragment().origin
        assertTrue(fragment is YYCommonRnFragment)
        assertEquals(98, YYReactNativeLauncher.YYReactNativeLoadInfo.fromBundle(fragment.arguments)!!.bundleId)
    }
}
