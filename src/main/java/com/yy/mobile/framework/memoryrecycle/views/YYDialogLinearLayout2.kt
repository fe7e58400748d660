/*
 * A YYLinearLayout for dialog content. It sends each size change to a helper that fixes its width
 * or height by orientation. It also caches views found by id in viewCache until clearViewCache
 * empties it.
 */
package com.yy.mobile.framework.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 框架中对 YYLinearLayout的一个render
 * 规范了基于Dialog的YYLinearLayout2布局的尺寸(横屏和竖屏的规格)
 */
open class YYDialogLinearLayout2 : YYLinearLayout {
    constructor(context: Context?): super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 获取指定ID的View
     */
    open fun findCachedView(id: Int) : View? {
        // Only views that findViewById actually finds are cached; a missing id is searched again
        // on the next call.
        val cached = viewCache[id]
        if (cached == null) {
            val view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
                return view
            }
        }
        return cached
    }

    /**
     * 清除缓存的View
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * This helper variant leaves every ancestor alone, so only this layout's own params are
     * changed.
     */
    private val containerHelper = YYDialogContainerHelperNotApplyToParent(this)
    public override fun onSizeChanged(newWidth: Int, newHeight: Int, oldw: Int, oldh: Int) {
        containerHelper.adjustForOrientation(newWidth, newHeight, oldw, oldh)
    }
}
