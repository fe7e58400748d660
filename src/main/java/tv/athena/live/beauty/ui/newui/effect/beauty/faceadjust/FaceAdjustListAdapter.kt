/*
 * Backs a RecyclerView of face adjustment rows whose list is built from segments: a title row kept
 * at index 0, the face effect items with an optional self item, an optional skin group header, an
 * intelligent shape group, and the other items passed to setItems. setItems replaces the whole
 * list. addFaceItems, removeFaceItems, addOrRemoveSelfItem and the intelligent shape methods
 * splice segments in or out by matching the stored item instances, so those same instances are
 * reused across calls. The flags set by setHasDetailFaceItems and addOrRemoveSelfItem decide
 * whether setFaceItems puts the self item in front. The change methods only flip selection or
 * usage flags on items already held, then refresh the view.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.emptyServerEffect
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.isBody811GroupBid
import tv.athena.live.beauty.utils.safeContextWrapper

class FaceAdjustListAdapter(
    private val componentContext: BeautyComponentContext?,
    private val componentViewModel: BeautyComponentViewModel?
) : RecyclerView.Adapter<IFaceItemViewHolder>() {

    /**
     * 是否有皮肤组，如果有，则显示皮肤组
     */
    private var hasSkinItems: Boolean = false

    /**
     * 表示是否设置了F部分Item，设置了，则显示第一段，与皮肤组无关
     */
    private var hasDetailFaceItems: Boolean = false

    /**
     * 第一段的自定义项是否增加了，跟随第一段显示/隐藏控制
     */
    private var selfFaceAdded: Boolean = false

    /**
     * 当前是否在显示第一段
     */
    private var isAddingFace = false

    /**
     * Row view last bound to the item whose topicName is SlimBodyIntensity; it can also be
     * replaced directly through setSlimBodyItemView.
     */
    private var slimBodyItemView: View? = null
    /**
     * The list the adapter displays; every position, view type and count is read from it.
     */
    internal var items = mutableListOf<IFaceItem>()

    /**
     * Face effect segment, kept apart from items so it can be spliced in and out as a block; it
     * holds the same objects that appear in items while the segment is shown.
     */
    private var faceEffectItems = mutableListOf<IFaceItem.FaceEffectItem>()

    /**
     * Lazy, so the string resource is read only on first use; the single instance is what remove()
     * later matches.
     */
    private val skinGroupItem by lazy { IFaceItem.TopicGroupItem(safeContextWrapper.getString(R.string.D1)) }
    private val intelligentGroupItem by lazy { IFaceItem.TopicGroupItem(safeContextWrapper.getString(R.string.A1)) }

    /**
     * Holds at most one element, the first IntelligentShapeEffectItem found by
     * updateIntelligentShapeItem.
     */
    private var intelligentShapeItems = mutableListOf<IFaceItem>()
    /**
     * Single title instance that ensureFirstReturnItem removes and re-inserts at index 0.
     */
    private val topicGroupTitle = IFaceItem.TopicGroupTitle(FaceAdjustEffectFragment.getReturnTitle())
    /**
     * Created once from an empty server effect, marked as downloaded and as the self item, so
     * adding and removing it always refer to the same object.
     */
    private val selfFaceItem by lazy {
        IFaceItem.FaceEffectItem(emptyServerEffect().apply {
            name = safeContextWrapper.getString(R.string.C1)
        }).apply {
            downloadState = DownLoadType.IsDownLoaded
            isSelf = true
        }
    }

    /**
     * Defaults to a no-op, so clicks before setItemClickListener do nothing.
     */
    private var itemClickListener: (view: View, item: IFaceItem, position: Int) -> Unit =
        { _, _, _ -> }

    /**
     * Binds the row and attaches a click handler for the item at this position.
     */
    override fun onBindViewHolder(holder: IFaceItemViewHolder, pos: Int) {
        holder.bind(items[pos])

        val item: IFaceItem = items[pos]
        holder.itemView.setOnClickListener {
            // The position is looked up when the click happens rather than taken from pos, because
            // the splice methods reorder items; indexOf returns -1 if the item has since been
            // removed.
            itemClickListener(it, item, items.indexOf(item))
        }

        if (item.effect.topicName == "SlimBodyIntensity") {
            slimBodyItemView = holder.itemView
        }
    }

    /**
     * Maps the type from getItemViewType to a holder; any type not listed falls back to
     * FaceAdjustListViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): IFaceItemViewHolder {
        return when (type) {
            IFaceItem.TYPE_FACE_EFFECT -> {
                FaceSimpleListViewHolder.create(parent, componentContext)
            }
            IFaceItem.TYPE_TOPIC_GROUP_ITEM -> {
                TopicGroupViewHolder.create(parent, componentContext)
            }
            IFaceItem.TYPE_TOPIC_EFFECT_DOWNLOAD -> {
                TopicDownloadListViewHolder.create(parent, componentContext)
            }
            IFaceItem.TYPE_TOPIC_GROUP_TITLE -> {
                TopicGroupViewHolderV2.create(parent, componentViewModel, componentContext)
            }
            IFaceItem.TYPE_INTELLIGENT_SHAPE_EFFECT -> {
                IntelligentShapeViewHolder.create(parent, componentContext)
            }
            else -> FaceAdjustListViewHolder.create(parent, componentContext)
        }
    }

    fun getSlimBodyItemView(): View? {
        return slimBodyItemView
    }

    /**
     * Reorders the list so it reads title, face items, intelligent group header, intelligent
     * items, then everything else. Example: [T, F1, F2, X, I] loses F1, F2 and I, giving [T, X].
     * I, then the header G, then F1 and F2 are inserted at 0, giving [F1, F2, G, I, T, X].
     * ensureFirstReturnItem then moves T to the front.
     */
    fun addIntelligentShapeItemAfterFaceItems() {
        if (intelligentShapeItems.size > 0) {
            items.removeAll(faceEffectItems)
            items.removeAll(intelligentShapeItems)
            items.remove(intelligentGroupItem)
            items.addAll(0, intelligentShapeItems)
            items.add(0, intelligentGroupItem)
            items.addAll(0, faceEffectItems)
            ensureFirstReturnItem()

            notifyDataSetChanged()
            LogWrapper.info(
                "IntelligentShape",
                "[FaceAdjustListAdapter] [addIntelligentShapeEffectItemAfterFaceItem] land22 $items "
            )
        }
    }

    /**
     * 设置F部分初始Item，设置了，则显示第一段，跟皮肤组无关
     */
    fun setFaceItems(list: List<IFaceItem.FaceEffectItem>) {
        // Only stores the segment; items is changed only through the title check, and the rows
        // appear when addFaceItems splices them in.
        faceEffectItems.clear()
        // The self item goes first only when it is flagged as added, the new list is non-empty and
        // detail face items are set.
        if (selfFaceAdded && list.isNotEmpty() && hasDetailFaceItems) {
            faceEffectItems.add(selfFaceItem)
        }
        faceEffectItems.addAll(list)
        LogWrapper.info(
            TAG, "setFaceItems: list:$faceEffectItems, selfFace:${selfFaceAdded}" +
                    ", hasDetailFaceItems:$hasDetailFaceItems"
        )
        ensureFirstReturnItem()
    }

    fun setHasDetailFaceItems(hasDetailFaceItems: Boolean) {
        this.hasDetailFaceItems = hasDetailFaceItems
        LogWrapper.info(TAG, "set hasDetailFaceItems=$hasDetailFaceItems")
    }

    /**
     * 设置是否有皮肤组
     */
    fun setHasSkinItems(hasSkinItems: Boolean) {
        this.hasSkinItems = hasSkinItems
        LogWrapper.info(TAG, "set hasSkinItems=$hasSkinItems")
    }


    /**
     * Full reset: the intelligent shape cache is cleared and rebuilt from the new list after the
     * title check.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<IFaceItem>) {
        LogWrapper.info(TAG, "setItems: ${list.size}")
        this.items.clear()
        this.intelligentShapeItems.clear()
        this.items.addAll(list)
        ensureFirstReturnItem()
        updateIntelligentShapeItem(list)
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClick: (view: View, item: IFaceItem, pos: Int) -> Unit) {
        this.itemClickListener = itemClick
    }

    fun setSlimBodyItemView(_slimBodyItemView: View?) {
        slimBodyItemView = _slimBodyItemView
    }


    /**
     * 跟随第一段display逻辑，将F部分Item添加到集合中
     */
    fun addFaceItems() {
        // Marks the face segment as shown, which addOrRemoveSelfItem uses to decide whether to
        // touch items directly.
        isAddingFace = true
        if (hasSkinItems && faceEffectItems.isNotEmpty()) {
            // The skin header is inserted first, and the face items are then inserted in front of
            // it. The result is title, face items, skin header, rest, for example [T, F1, F2, S,
            // X].
            items.add(0, skinGroupItem)
        }
        if (faceEffectItems.isNotEmpty()) {
            items.addAll(0, faceEffectItems)
        }
        ensureFirstReturnItem()
        LogWrapper.info(TAG, "addFaceItems: items.len:${items.size}, selfFace=$selfFaceAdded")
        notifyDataSetChanged()
    }

    /**
     * Moves the intelligent items to the front without their group header. No notify is sent here,
     * so the view shows the new order only after a later notify call.
     */
    fun addIntelligentShapeEffectFaceItem() {
        if (intelligentShapeItems.isNotEmpty()) {
            items.remove(intelligentGroupItem)
            items.removeAll(intelligentShapeItems)
            items.addAll(0, intelligentShapeItems)
            ensureFirstReturnItem()
            LogWrapper.info("IntelligentShape", "[FaceAdjustListAdapter] [addIntelligentShapeEffectFaceItem] $items")
        }
    }

    /**
     * Puts the face items first and the intelligent items after them, then restores the title.
     * Like the method above, it sends no change notification.
     */
    fun addIntelligentShapeEffectItems() {
        if (intelligentShapeItems.isNotEmpty()) {
            items.removeAll(intelligentShapeItems)
            items.removeAll(faceEffectItems)
            items.addAll(0, intelligentShapeItems)
            items.addAll(0, faceEffectItems)
            ensureFirstReturnItem()
            LogWrapper.info(
                "IntelligentShape", "[FaceAdjustListAdapter] [addIntelligentShapeEffectItemAfterFaceItem] " +
                        "faceItem33 = $faceEffectItems \n item = $items"
            )
        }
    }

    fun getItems(): List<IFaceItem> {
        return items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The type value comes from each item, and onCreateViewHolder switches on it.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].itemType
    }

    /**
     * 将F部分Item从集合中移除
     */
    fun removeFaceItems() {
        LogWrapper.info(
            TAG, "removeFaceItems: items.len:${items.size}, selfFace=$selfFaceAdded" +
                    ", first:${items.getOrNull(0)}"
        )
        // The title row stays in place because ensureFirstReturnItem is not called here.
        isAddingFace = false
        items.remove(skinGroupItem)
        items.removeAll(faceEffectItems)
        notifyDataSetChanged()
    }

    /**
     * 添加或移除第一段的自定义项，跟随第一段show/hide
     */
    fun addOrRemoveSelfItem(addSelf: Boolean) {
        // The guards run in order: no detail or no face items, then a duplicate add, then a remove
        // when nothing was added. Each one logs and returns before any state changes.
        if (!hasDetailFaceItems || faceEffectItems.isEmpty()) {
            LogWrapper.w(
                TAG,
                "addOrRemoveSelfItem: no face:${faceEffectItems.isEmpty()} or no detail:$hasDetailFaceItems"
            )
            return
        }
        if (selfFaceAdded && addSelf) {
            LogWrapper.w(
                TAG,
                "addOrRemoveSelfItem: add ignore, self item has exist!"
            )
            return
        }
        if (!selfFaceAdded && !addSelf) {
            LogWrapper.w(
                TAG, "addOrRemoveSelfItem: remove ignore, self item not exist!"
            )
            return
        }
        LogWrapper.info(
            TAG,
            "addOrRemoveSelfItem: addSelf=$addSelf" +
                    ", isAddingFace=$isAddingFace"
        )
        // The flag is updated before the lists change, so a later setFaceItems sees the new
        // choice.
        selfFaceAdded = addSelf
        if (!addSelf) {
            faceEffectItems.remove(selfFaceItem)
            items.remove(selfFaceItem)
        } else if (!isAddingFace) {
            if (faceEffectItems.isNotEmpty()) {
                if (!faceEffectItems.contains(selfFaceItem)) {
                    faceEffectItems.add(0, selfFaceItem) // add
                }
            }
        } else {
            faceEffectItems.add(0, selfFaceItem) // add
            // Index 1 places it right after index 0, where ensureFirstReturnItem puts the title
            // while face items exist.
            items.add(1, selfFaceItem) // add
        }

        notifyDataSetChanged()
    }

    /**
     * 将类型为 2、3、4 的子项都设置成未选中
     */
    fun changeBeautyAndTopicItemNotSelected() {
        LogWrapper.info(TAG, "[changeBeautyAndTopicItemNotSelected]")
        // Only item types 2, 3 and 4 are affected; other rows keep their selection.
        items.filter { it.itemType == 2 || it.itemType == 3 || it.itemType == 4 }.forEach {
            it.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * 类型为 2、3、4 的子项按 topicName 更新选中状态
     */
    fun changeBeautyAndTopicItemSelected(topicName: String) {
        LogWrapper.info(TAG, "[changeBeautyAndTopicItemSelected] topicName:$topicName")
        items.filter { it.itemType == 2 || it.itemType == 3 || it.itemType == 4 }.forEach {
            // Each item decides from the topic name whether it is selected.
            it.updateSelection(topicName)
        }
        notifyDataSetChanged()
    }

    /**
     * 标识正在使用的美颜项，代表选中
     */
    fun changeBeautyItemUsed(topicName: String, isUsed: Boolean) {
        LogWrapper.info(TAG, "[changeBeautyItemUsed] topicName:$topicName, isUsed:$isUsed")
        // Only the first item with this topic name is checked, and the view refreshes only if it
        // is a BeautyEffectItem.
        val item = items.find { it.effect.topicName == topicName }
        if (item is IFaceItem.BeautyEffectItem) {
            item.isSelectedFlag = isUsed
            notifyDataSetChanged()
        }
    }

    /**
     * 身体项 -- 取消全部使用中
     */
    fun changeBodyItemNotUsed() {
        LogWrapper.info(TAG, "[changeBodyItemNotUsed]")
        items.filter { it.effect.isBody811GroupBid() }.forEach {
            if (it is IFaceItem.TopicEffectItem) {
                it.isSelectedFlag = false
            }
        }
        notifyDataSetChanged()
    }


    /**
     * 身体项 -- 根据useParams更改使用中
     */
    fun changeBodyItemUsed(useParams: Map<String, EffectParam>) {
        LogWrapper.d(TAG, "[changeBodyItemUsed] useParams:$useParams")
        // The flag is cleared first and then set from the params. For example, a param value of
        // 0.5 sets it, a value of 0f clears it, and a missing topic leaves it cleared.
        items.filter { it.effect.isBody811GroupBid() }.forEach {
            if (it is IFaceItem.TopicEffectItem) {
                it.isSelectedFlag = false
                val param = useParams[it.effect.topicName]
                if (param != null) {
                    it.isSelectedFlag = param.value != 0f
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 标识正在使用的F部分项，代表选中
     */
    fun changeFaceItemIsUse(effectId: Int) {
        LogWrapper.d(TAG, "[changeFaceItemIsUse] effectId:$effectId")
        // Exactly the item whose id matches gets isUsed true; with no match, all are false. These
        // objects are shared with items, so the displayed rows change too.
        faceEffectItems.forEach {
            it.isUsed = it.effect.id == effectId
        }
        notifyDataSetChanged()
    }

    /**
     * F部分类目，将全部子view都设置成未选中
     */
    fun changeFaceItemNotSelected() {
        LogWrapper.info(TAG, "[changeFaceItemNotSelected]")
        faceEffectItems.forEach {
            it.isSelected = false
        }
        notifyDataSetChanged()
    }

    /**
     * F部分，选中某个子项
     */
    fun changeFaceItemSelected(effectId: Int?) {
        LogWrapper.d(TAG, "[changeFaceItemSelected] effectId:$effectId")
        faceEffectItems.forEach {
            // A null id is passed as the string "null".
            it.updateSelection(effectId.toString())
        }
        notifyDataSetChanged()
    }

    /**
     * F部分类目，仅将自定义项设置成选中
     */
    fun changeFaceSelfItemSelected() {
        LogWrapper.info(TAG, "[changeFaceSelfItemSelected]")
        faceEffectItems.forEach {
            it.isSelected = it.isSelf
        }
        notifyDataSetChanged()
    }

    /**
     * 设置第一段中的自定义项是否当前使用
     */
    fun changeSelfFaceItemSelected(select: Boolean) {
        LogWrapper.info(TAG, "[changeSelfFaceItemSelected] select:$select")
        if (!selfFaceAdded) {
            LogWrapper.w(TAG, "changeSelfFaceItemSelected: cur not add self face item")
            return
        }
        // Usage is cleared on every non-self item first, so the select argument alone decides the
        // self item's state.
        faceEffectItems.forEach {
            it.isUsed = it.isSelf
        }
        selfFaceItem.isUsed = select
        notifyDataSetChanged()
    }

    /**
     * 设置第一个返回项TopicGroupTitle的选中样式
     */
    fun changeTitleItemSelected(isSelect: Boolean) {
        LogWrapper.info(TAG, "[changeTitleItemSelected], isSelect:$isSelect")
        topicGroupTitle.isSelected = isSelect
        // Only index 0 is refreshed, because the title row sits there while face items exist.
        notifyItemChanged(0)
    }

    /**
     * 除身体项外的类型 2 子项 -- 取消全部使用中
     */
    fun changeTopicItemNotUsed() {
        LogWrapper.info(TAG, "[changeTopicItemNotUsed]")
        // Same clear-then-set rule as the body items, applied to type 2 items that fail
        // isBody811GroupBid.
        items.filter { it.itemType == 2 && !it.effect.isBody811GroupBid() }.forEach {
            if (it is IFaceItem.TopicEffectItem) {
                it.isSelectedFlag = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 除身体项外的类型 2 子项，通过useParams 标记 是否已选
     */
    fun changeTopicItemUsed(useParams: Map<String, EffectParam>) {
        LogWrapper.d(TAG, "[changeTopicItemUsed] useParams:$useParams")
        items.filter { it.itemType == 2 && !it.effect.isBody811GroupBid() }.forEach {
            if (it is IFaceItem.TopicEffectItem) {
                it.isSelectedFlag = false
                val param = useParams[it.effect.topicName]
                if (param != null) {
                    it.isSelectedFlag = param.value != 0f
                }
            }
        }
        notifyDataSetChanged()
    }

    private fun updateIntelligentShapeItem(items: List<IFaceItem>) {
        // Only the first IntelligentShapeEffectItem is cached; if none is found, the existing
        // cache is left as is.
        items.find { it is IFaceItem.IntelligentShapeEffectItem }?.let {
            if (it is IFaceItem.IntelligentShapeEffectItem) {
                intelligentShapeItems.clear()
                intelligentShapeItems.add(it)
                LogWrapper.info("IntelligentShape", "[FaceAdjustListAdapter] [setIntelligentShapeEffectItem] $it")
            }
        } ?: run {
            LogWrapper.info("IntelligentShape", "[FaceAdjustListAdapter] [setIntelligentShapeEffectItem] not found target")
        }
    }

    /**
     * 是否设置了F部分Item
     */
    fun getHasDetailFaceItems(): Boolean {
        return hasDetailFaceItems
    }

    fun getHasSkinItems(): Boolean {
        return hasSkinItems
    }

    /**
     * Removing first and then re-adding keeps at most one title, always at index 0, and only while
     * the face segment is non-empty. For example, [X, T] with face items becomes [T, X], and with
     * no face items it becomes [X].
     */
    private fun ensureFirstReturnItem() {
        LogWrapper.info(TAG, "[makeSureFirstReturnItem]")
        items.remove(topicGroupTitle)
        if(faceEffectItems.isNotEmpty()){
            items.add(0, topicGroupTitle)
        }
    }



    companion object {
        private const val TAG = "FaceAdjustListAdapter"
    }
}
