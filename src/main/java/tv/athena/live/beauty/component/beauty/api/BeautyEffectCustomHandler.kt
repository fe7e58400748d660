/*
 * Hook for caller-built effect list rows: onCreateViewHolder returns a nullable holder, and
 * onBindViewHolder receives the item, its position and the list's own click action.
 */
package tv.athena.live.beauty.component.beauty.api

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 自定义特效列表项的 View 创建与绑定
 */
interface BeautyEffectCustomHandler {
    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder?

    fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        item: BeautyEffectItem,
        position: Int,
        originalItemClick: (item: BeautyEffectItem, position: Int) -> Unit,
    )
}
