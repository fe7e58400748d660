/*
 * Gives every item one fixed view type mapped to the single layout passed in, so subclasses only
 * bind data.
 */
package com.yy.mobile.framework.ui.adapter

import androidx.annotation.LayoutRes

/**
 * 包含同一种布局的adapter
 *
 *  @param resId 对应的布局
 */
abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(@LayoutRes val resId: Int) :
    BaseAdapter<T, VH>() {

    // 单一布局,所有 item 使用同一个固定类型
    override fun getItemType(position: Int) = 268436548

    override fun getTypeLayoutMap(): Map<Int, Int> = mapOf(268436548 to resId)
}
