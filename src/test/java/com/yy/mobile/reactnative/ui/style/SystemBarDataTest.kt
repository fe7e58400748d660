package com.yy.mobile.reactnative.ui.style

import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A page's bar styles: one set for the navigation bar only leaves the status bar as the page has it. */
@RunWith(RobolectricTestRunner::class)
class SystemBarDataTest {

    @Test
    fun navigationBarStyleKeepsTheLightStatusBar() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val window = activity.window
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        SystemBarData.applySystemBars(activity, window, null, null, SystemBarData(SystemBarStyle.VISIBLE_LIGHT))
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR,
            window.decorView.systemUiVisibility)
    }
}
