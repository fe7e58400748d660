package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.showBeautyPanel

/**
 * The beauty panel reaches its views and texts by the numbers of the library's slot R class: its new-beauty switch
 * (E1) is there, shows the new beauty on (the stored default) and a tap turns it off through the component's state;
 * the face page's default shape and the built-in skin items read their names (D, M, N), not a library's texts.
 */
@RunWith(RobolectricTestRunner::class)
class BeautyPanelSlotResTest {

    @Test
    fun theNewBeautySwitchAndTheBuiltInNamesResolve() {
        val (service, activity) = showBeautyPanel(IBeautyComponentApi::class.java, catalogueHttp("[]")) { showPanel(it) }
        fun switch() = allFragments(activity).filterIsInstance<BeautyEffectViewPageFragment>().firstOrNull()
            ?.view?.findViewById<TextView>(R.id.E1)
        awaitMain(1000) { switch()?.isSelected == true }
        assertTrue(switch()!!.isSelected)

        switch()!!.performClick()
        awaitMain(1000) { switch()?.isSelected == false }
        assertFalse(switch()!!.isSelected)

        assertEquals(listOf("新版美颜", "自然", "美白", "磨皮"), listOf(switch()!!.text.toString()) +
            listOf(R.string.D, R.string.M, R.string.N).map { activity.getString(it) })
        service.destroy()
    }
}
