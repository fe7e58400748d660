/*
 * Stores three CommonPref values in two clear groups, opens the clean-cache screen, and checks the
 * rows it lists. A tap on the first row must delete only that group's values and drop the row.
 * Rows are read from the RecyclerView's children after a manual measure and layout, which is
 * repeated after every change.
 */
package com.yy.mobile.ui.clean

import android.app.Application
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yy.dorlania.R
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.perf.CommonPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The clean-cache screen lists the groups of stored values that CommonPref registered for clearing
 * (newest first); a tap on a row deletes that group's values and drops the row.
 */
@RunWith(RobolectricTestRunner::class)
class CleanCacheToolActivityTest {

    @Test
    fun tapClearsTheGroupsValues() {
        BasicConfig.getInstance().setDebuggable(true)
        val pref = CommonPref.getInstance()
        pref.putAndRegisterClear("fg_permission", "1", "foreground")
        // The 5 ms pause makes the anchor group register later than the foreground one, so it is
        // listed first.
        Thread.sleep(5)
        pref.putAndRegisterClear("anchor-1", "abc", "anchor")
        pref.putAndRegisterClear("anchor-2", "def", "anchor")

        val activity = Robolectric.buildActivity(CleanCacheToolActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_cache_list)
        fun relayout() {
            list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        relayout()
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        // Rows are numbered from 1 in list order, with the newer anchor group first.
        assertEquals(listOf("1、anchor", "2、foreground"), rows().map { it.text.toString() })

        rows()[0].performClick()
        // Lays out again so the RecyclerView's children reflect the removed row.
        relayout()
        assertNull(pref.get("anchor-1"))
        assertNull(pref.get("anchor-2"))
        assertEquals("1", pref.get("fg_permission"))
        assertEquals(listOf("1、foreground"), rows().map { it.text.toString() })
    }
}
