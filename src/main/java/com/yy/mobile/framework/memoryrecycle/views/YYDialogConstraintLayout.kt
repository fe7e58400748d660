/*
 * A ConstraintLayout for dialog content. On every size change, it lets a YYDialogContainerHelper
 * resize it for the current orientation. It also keeps a per-id cache of views found through
 * findCachedView. When the helper changes something, it reapplies the layout params, which
 * requests a new layout pass and so may lead to another onSizeChanged.
 */
package com.yy.mobile.framework.memoryrecycle.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.duowan.appupdatelib.utils.CommonUtils2

/**
 * 规范了基于Dialog的ConstraintLayout布局的尺寸(横屏和竖屏的规格)
 */
open class YYDialogConstraintLayout: ConstraintLayout {
    @JvmField
    var viewCache: MutableMap<Int, View> = CommonUtils2.createLinkedMap<Int, View>(context)

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 获取指定ID的View
     */
    open fun findCachedView(id: Int) : View? {
        // A miss falls back to findViewById over this layout's subtree; found views are stored,
        // missing ids are not.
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

    private val containerHelper = YYDialogContainerHelper(this)

    public override fun onSizeChanged(newWidth: Int, newHeight: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(newWidth, newHeight, oldw, oldh)
        // super runs first, and the helper may then replace the width or height in this layout's
        // params.
        containerHelper.adjustForOrientation(newWidth, newHeight, oldw, oldh)
    }

    /**
     * 清除缓存的View
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

}
