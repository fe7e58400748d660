/*
 * Supplies a ViewPager2 with one StickerEffectListFragment per effect group. Each group's id
 * serves as the stable item id, so FragmentStateAdapter can match saved fragments to groups after
 * the list is replaced. setEffectGroups swaps the list and triggers a full refresh, after which
 * getItemId and containsItem decide which existing fragments survive.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker

import android.annotation.SuppressLint

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.sticker.list.StickerEffectListFragment
import tv.athena.live.beauty.utils.LogWrapper

class StickerEffectViewPageAdapter(
    fragment: Fragment,
    private val componentViewModel: StickerComponentViewModel? = null,
) : FragmentStateAdapter(fragment) {

    private val logTag = "StickerEffectViewPageAdapter"

    private var effectGroups: List<EffectGroup>? = null

    /**
     * Group ids that have had a fragment created; this set only grows.
     */
    private val createdItemIds = HashSet<Long>()

    /**
     * Returns a copy, so callers cannot alter the adapter's list through it.
     */
    fun getEffectGroups(): List<EffectGroup>? = effectGroups?.toMutableList()

    @SuppressLint("NotifyDataSetChanged")
    fun setEffectGroups(data: List<EffectGroup>) {
        effectGroups = data
        notifyDataSetChanged()
    }

    fun getTabName(position: Int): String {
        // The name is empty only when the list or the group name is null.
        val tabName = effectGroups?.get(position)?.name.orEmpty()
        val itemId = getItemId(position)
        LogWrapper.info(logTag, "tabName:$tabName position:$position itemId:$itemId")
        return tabName
    }

    override fun getItemCount(): Int = effectGroups?.size ?: 0

    override fun createFragment(position: Int): Fragment {
        val effectGroup = effectGroups?.get(position)
        val curItemId = effectGroup?.id?.toLong()
        if (curItemId != null) {
            createdItemIds.add(curItemId)
        }
        LogWrapper.info(logTag, "createFragment pos:$position curItemId:$curItemId effectGroup:$effectGroup")
        // The fragment receives the shared view model, which may be null when the adapter was
        // built without one.
        return StickerEffectListFragment(effectGroup, componentViewModel)
    }

    override fun getItemId(position: Int): Long {
        // Positions past the end, or groups without an id, fall back to the position-based
        // default; with two groups, position 3 gets the default id.
        val itemId = if (position < (effectGroups?.size ?: 0)) {
            effectGroups?.get(position)?.id?.toLong()
        } else null
        LogWrapper.info(logTag, "getItemId itemId:$itemId")
        return itemId ?: super.getItemId(position)
    }

    override fun containsItem(itemId: Long): Boolean {
        // Checks every current position's id, so a fragment whose group is gone is reported as
        // missing and dropped; each check also logs through getItemId.
        val isContain = effectGroups?.indices?.any { getItemId(it) == itemId } ?: false
        LogWrapper.info(logTag, "containsItem itemId:$itemId isContain:$isContain")
        return isContain
    }
}
