/*
 * A YYRelativeLayout for dialog content. It passes each size change to a YYDialogContainerHelper,
 * which fixes its width or height by orientation and copies that size to its ancestors. It also
 * keeps views found through findCachedView in viewCache until clearViewCache empties it.
 */
package com.yy.mobile.framework.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 框架中对 RelativeLayout的一个render
 * 规范了基于Dialog的RelativeLayout布局的尺寸(横屏和竖屏的规格)
 */
open class YYDialogRelativeLayout : YYRelativeLayout{
    constructor(context: Context?): super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){

    }
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @JvmField
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 获取指定ID的View
     */
    open fun findCachedView(id: Int) : View? {
        // On a miss findViewById searches the subtree; a found view is stored, but a missing id is
        // not, so it is searched again next time.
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

    private val containerHelper = YYDialogContainerHelper(this)
    public override fun onSizeChanged(newWidth: Int, newHeight: Int, oldw: Int, oldh: Int) {
        containerHelper.adjustForOrientation(newWidth, newHeight, oldw, oldh)
    }
}
