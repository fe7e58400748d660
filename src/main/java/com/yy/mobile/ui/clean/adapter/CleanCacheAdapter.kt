/*
 * Binds a mutable list of ClearCacheItem to rows showing a 1-based number and the cache name. The
 * adapter passes itself to each ViewHolder as the IClickItemListener. A row tap clears the bound
 * group through ClearCacheTool, shows a toast, then calls onCacheCleared. That callback drops the
 * item from the shared list and refreshes every row.
 */
package com.yy.mobile.ui.clean.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yy.dorlania.R
import com.yy.mobile.util.perf.clear.ClearCacheItem
import com.yy.mobile.util.perf.clear.ClearCacheTool
import tv.athena.util.toast.ToastUtil

class CleanCacheAdapter(val items: MutableList<ClearCacheItem>) :
    RecyclerView.Adapter<CleanCacheAdapter.ViewHolder>(), IClickItemListener {

    class ViewHolder(rootView:View, val listener: IClickItemListener):RecyclerView.ViewHolder(rootView){

        /**
         * Replaced on each bind, so a recycled holder's click acts on the item it currently shows;
         * it stays null until the first bind.
         */
        var boundItem:ClearCacheItem? = null

        fun bind(data: ClearCacheItem, index: Int) {
            boundItem = data
            // Index 0 is shown as "1、" followed by the name.
            tvCacheName ?.text = "${index + 1}、${data.cacheName}"
        }

        val tvCacheName: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_cache_name)
        }

        init {
            // Clicking an item clears that cache group and removes it from the list
            itemView.setOnClickListener {
                boundItem?.apply {
                    ClearCacheTool.removeGroup(keyGroup)
                    ToastUtil.showToast("清除${cacheName}缓存成功", 0)
                    listener.onCacheCleared(this)
                }
            }
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, index: Int) {
        // getOrNull leaves the holder unbound, rather than throwing, when the index is past the
        // end of the list.
        items.getOrNull(index)?.apply {
            holder.bind(this,index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_clean_cache, parent, false)
            , this)
        return viewHolder
    }

    override fun getItemCount(): Int = items.size

    override fun onCacheCleared(data: ClearCacheItem){
        // indexOf gives -1 for an item no longer in the list, which the range check rejects, so a
        // repeated callback for a removed item does nothing; with duplicates only the first match
        // is removed.
        items.indexOf(data).let {
            if(it in 0..items.size-1){
                items.removeAt(it)
                // Rebinding all rows is what renumbers the rows after the removed one, since each
                // number comes from its position.
                notifyDataSetChanged()
            }
        }
    }
}
