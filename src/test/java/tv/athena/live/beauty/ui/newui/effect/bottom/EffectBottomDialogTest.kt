/*
 * Starts a beauty session with the gesture and effect components added to the config, then opens
 * the entry panel through the service's panel API on a fresh FragmentActivity. The event handler
 * is registered before show, so every onPanelShown value is recorded. The test waits through
 * awaitMain until the panel's RecyclerView has rows, reads each row's name by binding it, and taps
 * the second row. It then waits until the gesture dialog is in the fragment manager and the entry
 * panel has left it.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.yy.dorlania.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.extension.DefaultFileDownloadProvider
import tv.athena.live.beauty.startBeautyService
import tv.athena.live.beauty.tapRow
import tv.athena.live.beauty.testBeautyConfig
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelEventHandler
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.newui.effect.gesture.GestureEffectDialogFragment

/**
 * The SDK's entry panel, as the host opens it through the service's panel API: it lists the entries of the session's
 * components in their order (the host's panel handler hears it show), and an entry's tap opens that component's panel
 * and closes the entry panel.
 */
@RunWith(RobolectricTestRunner::class)
class EffectBottomDialogTest {

    @Test
    fun theEntryPanelListsTheComponentsAndAnEntryOpensItsPanel() {
        val config = testBeautyConfig(http = catalogueHttp("[]"), downloader = DefaultFileDownloadProvider(), localUserConfig = true)
        config.components!!.addAll(listOf(IGestureComponentApi::class.java, IEffectComponentApi::class.java))
        val service = startBeautyService(config)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The handler is set before show, so the first onPanelShown(true) is caught. Every call is
        // kept, so the exact-list assertion below also fails on a repeated call or a false value.
        val shown = java.util.concurrent.CopyOnWriteArrayList<Boolean>()
        service.liveBeautyPanelApi.setLiveBeautyPanelEventHandler(object : ILiveBeautyPanelEventHandler {
            override fun onPanelShown(isShown: Boolean) {
                shown.add(isShown)
            }
        })
        service.liveBeautyPanelApi.show(PanelShowParams(activity.supportFragmentManager))
        fun panel() = allFragments(activity).filterIsInstance<EffectBottomDialogFragment>().singleOrNull()
        fun entries() = panel()?.view?.findViewById<RecyclerView>(R.id.bui_recycler_view)
        // The item count is taken as 0 while the fragment, its view or its adapter is not there
        // yet, so the wait keeps polling instead of failing on null.
        awaitMain(300) { (entries()?.adapter?.itemCount ?: 0) > 0 }
        // This is a separate wait because the shown event need not arrive in the same main-looper
        // pass that fills the rows.
        awaitMain(100) { shown.isNotEmpty() }
        assertEquals("the host hears the entry panel show", listOf(true), shown)
        val list = entries()!!
        @Suppress("UNCHECKED_CAST") val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each name comes from a new view holder of view type 0 bound at that position, so the
        // text is what the adapter's binding sets and does not depend on laid-out children.
        val names = (0 until rows.itemCount).map { position ->
            rows.createViewHolder(list, 0).also { rows.bindViewHolder(it, position) }
                .itemView.findViewById<TextView>(R.id.effect_bottom_item_name).text.toString()
        }
        // The expected order puts the effect component's entry first and the gesture entry second,
        // each read from its module's string resource.
        assertEquals(
            listOf(
                activity.getString(tv.athena.live.beauty.component.effect.R.string.string_a0),
                activity.getString(R.string.gesture_entry_title)
            ),
            names
        )

        // Position 1 is the gesture entry, by the order just asserted.
        tapRow(list, 1)
        // Both conditions are awaited together, because the gesture dialog opening and the entry
        // panel closing can land in different looper passes.
        awaitMain(300) { allFragments(activity).any { it is GestureEffectDialogFragment } && panel() == null }
        assertTrue("the gesture entry opens the gesture panel", allFragments(activity).any { it is GestureEffectDialogFragment })
        assertTrue("the entry panel closes", panel() == null)
        service.destroy()
    }
}
