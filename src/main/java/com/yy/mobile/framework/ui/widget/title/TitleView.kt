/*
 * A FrameLayout title bar with up to three slots, left, center and right, each holding one child
 * view placed by gravity. The constructor reads layout ids and a title from XML attributes and
 * fills the slots through the same setters callers use later. Each setter removes the slot's
 * previous view before adding the new one, and passing null just empties the slot. setTitle and
 * getTitleView only act when the center view is a TextView, so the center layout must be in place
 * before a title is set.
 */
package com.yy.mobile.framework.ui.widget.title

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.yy.dorlania.R
import com.yy.mobile.config.BasicConfig

class TitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Filled only by findCachedView. Entries are not dropped when a slot is replaced, so a removed
     * view stays here until clearCache is called.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var leftView: View? = null
    private var centerView: View? = null
    private var rightView: View? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, com.yy.mobile.framework.R.styleable.TitleView, defStyleAttr, -1)
        val leftLayout = ta.getResourceId(com.yy.mobile.framework.R.styleable.TitleView_leftLayout, R.layout.title_view_left)
        val centerLayout = ta.getResourceId(com.yy.mobile.framework.R.styleable.TitleView_centerLayout, R.layout.title_view_center)
        // Unlike left and center, the right slot has no default layout: -1 fails the > 0 check
        // below, so the slot stays empty unless the attribute is set.
        val rightLayout = ta.getResourceId(com.yy.mobile.framework.R.styleable.TitleView_rightLayout, -1)
        val title = ta.getString(com.yy.mobile.framework.R.styleable.TitleView_title)
        ta.recycle()

        if (leftLayout > 0) {
            setLeftLayout(leftLayout)
        }
        if (centerLayout > 0) {
            setCenterLayout(centerLayout)
        }
        if (rightLayout > 0) {
            inflateRightLayout(rightLayout)
        }
        // This runs after the center layout is added, because setTitle needs the center view to be
        // a TextView to have any effect.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
    }

    /**
     * Copies params already on the view, such as those set when inflating against this parent, so
     * XML sizes survive; a view with none gets wrap_content both ways. Callers then set gravity on
     * the copy.
     */
    private fun createLayoutParams(view: View): LayoutParams {
        return if (view.layoutParams == null) {
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else LayoutParams(view.layoutParams)
    }

    fun clearCache() {
        viewCache.clear()
    }

    /**
     * A miss is not cached: when findViewById returns null nothing is stored, so the next call for
     * that id searches the tree again.
     */
    fun findCachedView(id: Int): View? {
        val cache: MutableMap<Int, View> = viewCache
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cache[id] = view
                return view
            }
            return null
        }
        return view
    }

    fun getCenterView(): View? {
        return centerView
    }

    fun inflateRightLayout(@LayoutRes layoutId: Int): View? {
        val view = LayoutInflater.from(context).inflate(layoutId, this, false)
        setRightLayout(view)
        return view
    }

    fun getLeftView(): View? {
        return leftView
    }

    fun getTitleView(): TextView? {
        return getCenterView() as? TextView
    }

    fun setCenterClickListener(l: View.OnClickListener) {
        getCenterView()?.setOnClickListener(l)
    }

    fun setCenterLayout(@LayoutRes layoutId: Int) {
        setCenterLayout(LayoutInflater.from(context).inflate(layoutId, this, false))
    }

    fun setLeftClickListener(l: View.OnClickListener) {
        getLeftView()?.setOnClickListener(l)
    }

    fun setLeftLayout(@LayoutRes layoutId: Int) {
        setLeftLayout(LayoutInflater.from(context).inflate(layoutId, this, false))
    }

    fun setRightClickListener(l: View.OnClickListener) {
        getRightView()?.setOnClickListener(l)
    }

    /**
     * The old view is removed and the field cleared first, so a null argument leaves the slot
     * empty.
     */
    fun setRightLayout(view: View?) {
        if (getRightView() != null) {
            removeView(getRightView())
        }
        rightView = null
        if (view == null) {
            return
        }
        rightView = view
        val lp = createLayoutParams(view)
        lp.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        addView(view, lp)
    }

    fun setTitle(title: String?) {
        val titleView = (getCenterView() as? TextView)
        if (titleView != null) {
            // A single line with an end ellipsis keeps a long title to one row; the color is
            // reapplied on every call.
            titleView.maxLines = 1
            titleView.ellipsize = TextUtils.TruncateAt.END
            titleView.text = title
            titleView.setTextColor(resources.getColor(R.color.title_text))
        }
    }

    fun setCenterLayout(view: View?) {
        if (getCenterView() != null) {
            removeView(getCenterView())
        }
        centerView = null
        if (view == null) {
            return
        }
        centerView = view
        val lp = createLayoutParams(view)
        lp.gravity = Gravity.CENTER
        // 38dp on both sides, using the app's display density
        val margin = 38f
        // For example, a density of 2.75 gives 38 * 2.75 = 104.5, cut to 104 px per side. If
        // BasicConfig or its appContext is null, the system resources' density is used instead.
        lp.leftMargin = ((BasicConfig.getInstance()?.appContext?.resources
            ?: Resources.getSystem()).displayMetrics.density * margin).toInt()
        lp.rightMargin = (margin * (BasicConfig.getInstance()?.appContext?.resources
            ?: Resources.getSystem()).displayMetrics.density).toInt()
        addView(view, lp)
    }

    fun setLeftLayout(view: View?) {
        if (getLeftView() != null) {
            removeView(getLeftView())
        }
        leftView = null
        if (view == null) {
            return
        }
        leftView = view
        val lp = createLayoutParams(view)
        lp.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
        addView(view, lp)
    }

    fun getRightView(): View? {
        return rightView
    }
}
