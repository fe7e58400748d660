/*
 * Shows style-up effects in a RecyclerView and turns taps into calls to itemClick with the
 * EffectItem and its position. setItems stores the list, asks each item to check its StyleUp
 * download, and redraws all rows. Selection and enabled state are changed in place on those same
 * item objects. When a BeautyEffectCustomHandler is set, it can supply its own view holders, and
 * it is given each row as a BeautyEffectItem to bind. Otherwise a StyleUpEffectViewHolder is built
 * and bound.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.styleup

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.beauty.api.BeautyDownloadState
import tv.athena.live.beauty.component.beauty.api.BeautyEffectCustomHandler
import tv.athena.live.beauty.component.beauty.api.BeautyEffectItem
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.newui.effect.selectEffectById
import tv.athena.live.beauty.ui.newui.effect.setEffectItemsEnabled

class StyleUpEffectAdapter(
    private val componentContext: BeautyComponentContext?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal var items: List<EffectItem>? = null
    internal var customHandler: BeautyEffectCustomHandler? = null
    internal var itemClick: (EffectItem, Int) -> Unit = {_,_ ->}

    /**
     * The when covers every DownLoadType, so a new download state needs a case here. isInvalid is
     * passed on as isEmpty.
     */
    private fun toBeautyEffectItem(effectItem: EffectItem): BeautyEffectItem {
        return BeautyEffectItem(
            effectId = effectItem.effect.id,
            name = effectItem.effect.name,
            thumbUrl = effectItem.effect.thumb,
            isSelected = effectItem.isSelected,
            isEnable = effectItem.isEnabled,
            downloadState = when (effectItem.downLoadType) {
                DownLoadType.UnDownLoad -> BeautyDownloadState.UN_DOWNLOAD
                DownLoadType.DownLoading -> BeautyDownloadState.DOWNLOADING
                DownLoadType.IsDownLoaded -> BeautyDownloadState.IS_DOWNLOADED
            },
            isEmpty = effectItem.isInvalid
        )
    }


    /**
     * 清空选中状态
     */
    fun clearSelection() {
        // This mutates the item objects handed to setItems, so whoever holds them sees the change
        // too; every row is then rebound.
        items?.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Zero until setItems is called.
        return items?.size ?: 0
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAllEnabled(enable: Boolean) {
        items?.let { this.setEffectItemsEnabled(enable, it) }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectEffect(effectId: Int) {
        items?.let { this.selectEffectById(effectId, it) }
    }

    fun getComponentContext(): BeautyComponentContext? = componentContext

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<EffectItem>) {
        this.items = items
        if (items.isNotEmpty()) {
            // Passes true as the second argument, while the holder's bind calls checkDownload
            // without it.
            this.items?.forEach { it.checkDownload(EffectCacheType.StyleUp, true) }
        }
        notifyDataSetChanged()
    }

    /**
     * 设置 item 点击监听
     */
    fun setItemClick(itemClick: (EffectItem, Int) -> Unit) {
        this.itemClick = itemClick
    }

    fun setCustomHandler(customHandler: BeautyEffectCustomHandler?) {
        this.customHandler = customHandler
        // Every row is rebound so the new handler's bind runs. Because all rows share one view
        // type, holders that already exist may be reused rather than rebuilt through
        // onCreateViewHolder.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        customHandler?.let { handler ->
            val custom = handler.onCreateViewHolder(parent)
            if (custom != null) {
                return custom
            }
        }
        return StyleUpEffectViewHolder.create(parent, componentContext)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // Binds nothing while no list is set.
        val item = items?.get(pos) ?: return
        if (holder is StyleUpEffectViewHolder) {
            holder.bind(item)
        }
        // The default listener goes on every holder, custom ones included. A listener the handler
        // sets later on the same itemView replaces it.
        holder.itemView.setOnClickListener { itemClick.invoke(item, pos) }
        if (customHandler != null) {
            // While a handler is set, binding then goes to it too, even for a built-in holder
            // created after the handler returned null. Its click is mapped back to the item with
            // the same effect id, and dropped if no item has that id.
            customHandler!!.onBindViewHolder(holder, toBeautyEffectItem(item), pos) { beautyItem, pos ->
                items?.find { it.effect.id == beautyItem.effectId }?.let {
                    itemClick.invoke(it, pos)
                }
            }
        }
    }
}
