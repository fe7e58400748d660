/*
 * Supplies ViewPager2 pages for a list of effect groups, handing each fragment the group at its
 * position together with the shared component context and view model. Position 0 always gets the
 * follow list fragment, position 1 the mine list fragment, and every later position the generic
 * effect list fragment. Page ids come from group ids, so FragmentStateAdapter tracks fragments per
 * group rather than per position. containsItem answers only for ids handed out by createFragment,
 * and setEffectGroups drops ids missing from the new list before notifying, so fragments of
 * removed groups are discarded. Until setEffectGroups is called the adapter reports zero pages.
 */
package tv.athena.live.beauty.ui.matting.view.list

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import com.yy.dorlania.R
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.matting.view.MattingEffectListFragment
import tv.athena.live.beauty.ui.matting.view.MattingFollowListFragment
import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper

/**
 * 抠像
 */
class MattingEffectViewPageAdapter(
    fragment: Fragment,
    private val componentContext: BeautyComponentContext?,
    private val componentViewModel: MattingComponentViewModel?
) : FragmentStateAdapter(fragment) {

    /**
     * Null until setEffectGroups is called; the page count treats null as an empty list.
     */
    private var groups: List<EffectGroup>? = null

    private val tag = "MattingEffectViewPageAdapter"

    /**
     * Ids handed out by createFragment; containsItem answers from this set, so
     * FragmentStateAdapter keeps a fragment only for ids created here. Ids of groups dropped by
     * setEffectGroups are removed.
     */
    private val createdItemIds = HashSet<Long>()


    /**
     * FragmentStateAdapter asks this after a data change whether a kept fragment still belongs to
     * the data, so ids never created here are always answered false.
     */
    override fun containsItem(itemId: Long): Boolean{
        val isContain = createdItemIds.contains(itemId)
        LogWrapper.info(tag, "containsItem itemId:$itemId isContain:$isContain")
        return isContain
    }

    override fun createFragment(pos: Int): Fragment {
        // With null groups the fragment gets a null group and no id is recorded.
        val effectGroup  = groups?.get(pos)
        val curItemId = effectGroup?.id?.toLong()
        curItemId?.let {
            createdItemIds.add(it)
        }
        LogWrapper.info(tag, "createFragment pos:$pos curItemId:$curItemId effectGroup:$effectGroup")
        // The fragment type depends only on the position: with three groups, pages 0, 1 and 2
        // become follow, mine and generic.
        if (pos == 0) {
            return MattingFollowListFragment.newInstance(effectGroup, componentContext, componentViewModel)
        }
        if (pos == 1) {
            return MattingMineListFragment.newInstance(effectGroup, componentContext, componentViewModel)
        }
        return MattingEffectListFragment.newInstance(effectGroup, componentContext, componentViewModel)
    }

    fun getBidAt(index: Int): String? {
        // With 3 groups, index 3 is above 2 and returns null; with null groups the limit is -1, so
        // every non-negative index returns null.
        if (index > (groups?.size ?: 0) - 1) {
            return null
        }
        return groups?.get(index)?.bid
    }

    fun getEffectGroups(): List<EffectGroup>? {
        return groups
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setEffectGroups(data: List<EffectGroup>) {
        this.groups = data
        // Created ids {1, 2, 5} with new ids {1, 5, 7} leave {1, 5}, so containsItem(2) turns
        // false and that fragment is removed; 7 is added once its page is created.
        createdItemIds.retainAll(data.mapNotNull { it.id?.toLong() }.toSet())
        notifyDataSetChanged()
    }

    fun getTabName(position: Int): String {
        return when (position) {
            // The first two tab titles come from string resources, whatever names those groups
            // carry.
            0 -> getSafeContextWrapper().getString(R.string.matting_tab_follow)
            1 -> getSafeContextWrapper().getString(R.string.matting_tab_mine)
            else -> {
                val tabName = groups?.get(position)?.name ?: ""
                LogWrapper.info(tag, "tabName:" + tabName + " position:" + position + " itemId:" + getItemId(position))
                tabName
            }
        }
    }

    override fun getItemCount(): Int {
        return groups?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // A group id serves as the stable page id; past the end of the list or for a group without
        // an id, the position-based id from the superclass is used.
        val itemId = if(position < (groups?.size ?: 0)) groups?.get(position)?.id?.toLong()  else null
        LogWrapper.info(tag, "getItemId itemId:$itemId")
        return itemId ?: super.getItemId(position)
    }
}
