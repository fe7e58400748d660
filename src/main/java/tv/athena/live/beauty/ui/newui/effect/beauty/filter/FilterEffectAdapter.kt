/*
 * Adapts a list of filter `EffectItem`s to a RecyclerView. `setItems` stores the list, asks each
 * item to check its download state for the Filter cache, then refreshes the whole list. An
 * optional `BeautyEffectCustomHandler` can supply its own view holders and receive every bind
 * after the default bind. Clicks from the default listener and from the handler both end in the
 * same click callback. The selection and enable helpers work on the stored list through shared
 * functions.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.filter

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

/**
 * 滤镜 Adapter
 */
class FilterEffectAdapter (val componentContext: BeautyComponentContext?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until `setItems` is first called, so `getItemCount` returns 0 and binding does nothing.
     */
    private var items: List<EffectItem>? = null

    /**
     * Defaults to a no-op, so clicks that arrive before `setItemClickListener` is called are
     * ignored.
     */
    private var mItemClick: (EffectItem, Int) -> Unit = { _, _ -> }

    private var customHandler: BeautyEffectCustomHandler? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * An empty list skips the download checks but is still stored and triggers a refresh, which
     * clears the displayed rows. This call passes `true` as the second argument, unlike the
     * single-argument check in `FilterEffectViewHolder.bind`.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<EffectItem>) {
        items = list
        if (list.isNotEmpty()) {
            items?.forEach {
                it.checkDownload(EffectCacheType.Filter, true)
            }
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClick: (EffectItem, Int) -> Unit) {
        this.mItemClick = itemClick
    }

    /**
     * Refreshes the whole list so that existing rows are bound again, now including the handler's
     * bind step.
     */
    fun setCustomHandler(handler: BeautyEffectCustomHandler?) {
        this.customHandler = handler
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The default holder is used when there is no handler or when the handler returns null.
        return customHandler?.onCreateViewHolder(parent) ?: FilterEffectViewHolder.create(parent, componentContext)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        items?.let { list ->
            val item = list[pos]

            // Only default holders get the built-in bind; a holder made by the custom handler is
            // filled by the handler alone.
            when (holder) {
                is FilterEffectViewHolder -> holder.bind(item)
            }
            // `pos` is the adapter position captured at bind time and is passed unchanged to the
            // click callback.
            holder.itemView.setOnClickListener {
                mItemClick.invoke(item, pos)
            }

            // With a custom handler, binding and clicks then go to it too, after the default bind
            // and listener above.
            customHandler?.let {
                // The handler reports clicks with a `BeautyEffectItem`, which is mapped back to
                // the stored item by effect id. If no item matches, the click is dropped; if ids
                // repeat, `find` uses the first match.
                it.onBindViewHolder(holder, item.toBeautyEffectItem(), pos) { beautyItem, i ->
                    items?.find { it.effect.id == beautyItem.effectId }?.let {
                        mItemClick.invoke(it, i)
                    }
                }
            }
        }
    }

    /**
     * Clears the flag on every stored item, then redraws all rows so the selection highlight
     * disappears.
     */
    fun clearSelection() {
        items?.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    /**
     * 设置所有item的禁用状态
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setAllEnabled(enable: Boolean) {
        // Does nothing before `setItems` has been called; otherwise `setEffectItemsEnabled`
        // receives the current list.
        val currentList = items ?: return
        setEffectItemsEnabled(enable, currentList)
    }

    /**
     * 根据 effectId 选中对应的 item
     */
    @SuppressLint("NotifyDataSetChanged")
    fun selectEffect(effectId: Int) {
        // Does nothing before `setItems`; otherwise `selectEffectById` looks up the item by effect
        // id in the current list.
        val currentList = items ?: return
        selectEffectById(effectId, currentList)
    }

    /**
     * Builds the handler-facing copy of an item. The three download types map one to one, so for
     * example `DownLoading` becomes `DOWNLOADING`.
     */
    private fun EffectItem.toBeautyEffectItem() = BeautyEffectItem(effect.id,
        effect.name,
        effect.thumb,
        isSelected,
        isEnabled,
        when (downLoadType) {
            DownLoadType.UnDownLoad -> BeautyDownloadState.UN_DOWNLOAD
            DownLoadType.DownLoading -> BeautyDownloadState.DOWNLOADING
            DownLoadType.IsDownLoaded -> BeautyDownloadState.IS_DOWNLOADED
        },
        isInvalid
    )

}
