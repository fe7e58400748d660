package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.yy.dorlania.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.api.CustomTabConfig
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustEffectFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.filter.FilterEffectFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.styleup.StyleUpEffectFragment
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper

/**
 * The beauty panel's pages. The caller names the pages it wants ("beauty", "styleup", "filter", in its order; all
 * when it names none); the ids are the ones the panel keys its seek bars and red points on: 1 the style-up
 * filter, 2 the common filter, 0 the face beauty page. Custom tabs from the host are inserted where they ask.
 */
class BeautyEffectViewPageAdapter(
    fragment: Fragment,
    private val componentContext: BeautyComponentContext?,
    private val componentViewModel: BeautyComponentViewModel?,
    specificEffects: List<String>?
) : FragmentStateAdapter(fragment) {

    class Item(val id: Int, val title: String, val create: () -> Fragment)

    private companion object {
        const val TAG = "BeautyEffectViewPageAdapter"
    }

    val items: MutableList<Item> = (specificEffects ?: listOf("beauty", "styleup", "filter"))
        .mapNotNull { pageOf(it) }.toMutableList()

    private fun pageOf(name: String): Item? = when (name) {
        "beauty" -> Item(0, getSafeContextWrapper().getString(R.string.beauty_title)) {
            FaceAdjustEffectFragment(componentContext, componentViewModel)
        }
        "styleup" -> Item(1, getSafeContextWrapper().getString(R.string.beauty_tab_styleup)) {
            StyleUpEffectFragment(componentContext, componentViewModel)
        }
        "filter" -> Item(2, getSafeContextWrapper().getString(R.string.beauty_tab_filter)) {
            FilterEffectFragment(componentContext, componentViewModel)
        }
        else -> {
            LogWrapper.info(TAG, "no page for $name")
            null
        }
    }

    fun addCustomTab(config: CustomTabConfig?) {
        val fragment = config?.fragment ?: return
        if (items.any { it.id == config.id }) return
        val item = Item(config.id, config.name) { fragment }
        val position = if (config.insertPosition in 0..items.size) config.insertPosition else items.size
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun tabNameOf(position: Int): String = items.getOrNull(position)?.title ?: ""

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    override fun containsItem(itemId: Long): Boolean = items.any { it.id.toLong() == itemId }

    override fun createFragment(position: Int): Fragment = items[position].create()
}
