/*
 * RecyclerView adapter for a list of face-adjust items, building a topic-group holder or a
 * face-adjust holder from each item's itemType. Callers fill the list with setItems, then change
 * selection state through clearSelection, selectParam and the topic-flag methods. Each of these
 * edits items in place and redraws the whole list. Clicks go to itemClickListener with the item's
 * position at click time.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.FaceAdjustListViewHolder
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IFaceItem
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IFaceItemViewHolder
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.TopicGroupViewHolder
import tv.athena.live.beauty.utils.LogWrapper

class IntelligentAdjustListAdapter(private val componentContext: BeautyComponentContext?) :
    RecyclerView.Adapter<IFaceItemViewHolder>() {
    companion object {
        private const val TAG = "IntelligentAdjustListAdapter"
    }

    /**
     * Internal and mutable, so outside code can edit the list, but nothing is redrawn until one of
     * the notify calls runs.
     */
    internal var items = mutableListOf<IFaceItem>()
    /**
     * Starts as a no-op, so clicks that arrive before setItemClickListener is called are ignored.
     */
    internal var itemClickListener: (View, IFaceItem, Int) -> Unit = { _, _, _ ->
    }

    fun clearSelection() {
        for (item in items) {
            item.isSelected = false
        }
        notifyDataSetChanged()
    }

    fun selectParam(paramName: String){
        for (item in items) {
            // Each item decides its own selection from paramName; the adapter does not read the
            // name itself.
            item.updateSelection(paramName)
        }
        notifyDataSetChanged()
    }

    /**
     * 重置多topic类特效的已使用标记
     */
    fun resetTopicItems() {
        LogWrapper.info(TAG, "[changeTopicItemNotUsed]")
        items.filterIsInstance<IFaceItem.TopicEffectItem>().forEach { item ->
            item.isSelectedFlag = false
        }
        notifyDataSetChanged()
    }

    /**
     * 标记已存在数据中包含的多topic类特效
     */
    fun setTopicItemsUsed(useParams: Map<String, EffectParam>) {
        LogWrapper.info(
            TAG,
            "[changeTopicItemUsed] useParams:$useParams"
        )
        items.filterIsInstance<IFaceItem.TopicEffectItem>().forEach { item ->
            item.isSelectedFlag = false
            useParams[item.effect.topicName]?.let {
                item.isSelectedFlag = it.value != 0f
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // This value reaches onCreateViewHolder as viewType.
        return items[position].itemType
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<IFaceItem>) {
        LogWrapper.info(TAG, "setItems: ${list.size}")
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClick: (View, IFaceItem, Int) -> Unit) {
        this.itemClickListener = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IFaceItemViewHolder {
        // view type 1 is a topic group item
        return if (viewType == 1) {
            TopicGroupViewHolder.create(parent, componentContext)
        } else {
            // Any view type other than 1, including unknown ones, falls back to this holder.
            FaceAdjustListViewHolder.create(parent, componentContext)
        }
    }

    override fun onBindViewHolder(holder: IFaceItemViewHolder, pos: Int) {
        holder.bind(items[pos])
        val item = items[pos]
        holder.itemView.setOnClickListener {
            // The index is looked up at click time rather than taken from pos, so it follows list
            // changes made after binding. It is -1 if the item was removed, and the first equal
            // match if there are duplicates.
            val index = items.indexOf(item)
            itemClickListener.invoke(it, item, index)
        }
    }

}
