/*
 * Supplies ViewPager2 pages for a list of effect groups, one page per group. Page 0 gets a
 * follow-list fragment and every later page an effect-list fragment. setGroups swaps the list and
 * notifies the pager, which then calls getItemId and containsItem to decide which saved pages to
 * keep. Tab names and bids are read by position from the same list.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.annotation.SuppressLint

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiEffectListFragment
import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiFollowListFragment
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.utils.LogWrapper

class EmojiEffectViewPageAdapter(
    fragment: Fragment,
    private val componentContext: BeautyComponentContext?,
    private val viewModel: EffectComponentViewModel?
) : FragmentStateAdapter(fragment) {

    private val logTag = "EmojiEffectViewPageAdapter"
    internal var groups: List<EffectGroup>? = null

    // Ids of groups whose fragments have been created, used by containsItem
    private val itemIds = HashSet<Long>()
    override fun getItemCount(): Int {
        return groups?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // The group id becomes the stable page id when the position is in range and the id is
        // non-null. Otherwise the base adapter's default id is used.
        val itemId = if (position < (groups?.size ?: 0)) groups?.get(position)?.id?.toLong() else null
        LogWrapper.info(logTag, "getItemId itemId:$itemId")
        return itemId ?: super.getItemId(position)
    }

    /**
     * The pager asks this after a data change to decide whether to keep a saved page. Only ids
     * recorded in createFragment whose group is still in groups count.
     */
    override fun containsItem(itemId: Long): Boolean {
        // Both checks must pass. If group 7 had a fragment created but is no longer in groups, the
        // result is false and the pager drops its saved state.
        val isContain = itemIds.contains(itemId) && groups?.any { it.id?.toLong() == itemId } == true
        LogWrapper.info(logTag, "containsItem itemId:$itemId isContain:$isContain")
        return isContain
    }

    override fun createFragment(pos: Int): Fragment {
        val effectGroup = groups?.get(pos)
        val curItemId = effectGroup?.id?.toLong()
        // A group with a null id is never recorded, so containsItem can never report it.
        curItemId?.let {
            itemIds.add(it)
        }
        LogWrapper.info(logTag, "createFragment pos:$pos curItemId:$curItemId effectGroup:$effectGroup")

        // The first page shows the followed list
        return if (pos == 0) {
            EmojiFollowListFragment.create(effectGroup, componentContext, viewModel)
        } else {
            EmojiEffectListFragment.createFragment(effectGroup, componentContext, viewModel)
        }
    }

    fun getBidAt(index: Int): String? {
        val size = groups?.size ?: 0
        // When groups is null or empty, size is 0, so any index from 0 upward returns null.
        if (index > (size - 1)) {
            return null
        }
        return groups?.get(index)?.bid
    }

    fun getGroups(): List<EffectGroup>? {
        return groups
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setGroups(data: List<EffectGroup>) {
        groups = data
        // The whole set is invalidated, so the pager re-reads every id.
        notifyDataSetChanged()
    }

    fun getTabName(position: Int): String {
        if (position == 0) {
            // The first tab always uses a fixed string resource instead of a group name.
            return getSafeContextWrapper().getString(R.string.string_E)
        }
        // A missing name yields an empty tab label.
        val tabName = groups?.get(position)?.name ?: ""
        LogWrapper.info(logTag, "tabName:$tabName position:$position itemId:${getItemId(position)}")
        return tabName
    }

}
