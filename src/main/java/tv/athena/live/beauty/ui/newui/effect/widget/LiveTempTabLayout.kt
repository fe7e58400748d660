/*
 * Builds a horizontally scrollable strip of text tabs with a sliding bottom indicator and an
 * optional tip icon per tab, kept in sync with a ViewPager2. setupWithViewPager2 registers the
 * page callback, asks tabNameOf for one name per adapter item, and passes the list through setData
 * to initTabs, which rebuilds every tab and re-adds the indicator. Page scrolling then shifts the
 * indicator, page selection recolors the tabs and scrolls the selected one into view, and a tap on
 * a tab switches the pager page. Sizes, padding and the indicator image are read only inside
 * initTabs, so they must be set before setupWithViewPager2; colors and the selected typeface apply
 * at the next selection change.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.yy.dorlania.R
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.newui.effect.widget.tab.SwipeGestureListener
import tv.athena.live.beauty.ui.newui.utils.isRtlEnabled
import tv.athena.live.beauty.ui.newui.utils.setMarginEndCompat
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible

/**
 * 精简版通用 Tab Layout：横向可滚动的文字 Tab，底部带指示器，每个 Tab 右上角可显示提示图标。
 *
 * 通过 [setupWithViewPager2] 与 ViewPager2 绑定。
 */
class LiveTempTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var indicatorBgResId: Int = 0
    private var viewPager: ViewPager2? = null

    /**
     * itemWidth sets each tab's width and is also the distance the indicator moves per page, so
     * tabs and indicator line up only while every tab uses this width.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0
    private var tabPadding: Int = 0
    private var indicatorWidth: Int = 0
    private var indicatorHeight: Int = 0

    private var tabClickListener: TabClickListener? = null

    private var textColorDef: Int = Color.parseColor("#FF1F66")
    private var textColorSelect: Int = Color.parseColor("#FF3355")
    private var selectTypeface: Typeface = Typeface.DEFAULT
    private var fontTextSize: Float = 18f

    /**
     * Replaced only by a non-empty list, so a later empty or null update keeps the previous tabs.
     */
    private var tabNameList: List<CharSequence> = ArrayList()
    private val tabViews = mutableListOf<FrameLayout>()
    /**
     * Keyed by tab index and not cleared by initTabs, so listeners survive a rebuild of the tabs.
     */
    private val extClickListeners = SparseArray<ExtClickListener>()
    /**
     * When false, a tap shows a toast and does not switch pages or notify any listener.
     */
    private var clickEnabled: Boolean = true

    private val tipsEnabled = isRtlEnabled()

    private val tabContainer: LinearLayout
    private var tabScrollView: HorizontalScrollView? = null
    private val indicatorView: ImageView

    // viewpager 滚动监听
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            scrollIndicator(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            setCurrentItem(position)
        }
    }

    init {
        // Turning off clipping lets the indicator image, which scrollIndicator shifts with
        // scrollTo, be drawn outside the indicator view's own small bounds.
        setClipChildren(false)
        tabContainer = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val scrollView = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            isHorizontalFadingEdgeEnabled = false
            // The tab row sits inside the scroll view, so a row wider than this layout can be
            // scrolled and centered by scrollToTab.
            addView(tabContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        tabScrollView = scrollView
        addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Created once and re-attached on every initTabs call, so its image and size follow the
        // latest settings.
        indicatorView = ImageView(context)
    }

    /**
     * These lookups rely on the fixed ids that initTabs gives each tab's text and tip views.
     */
    private fun View.findTabText(): TextView? = findViewById(R.id.textView)

    private fun View.findTabTip(): ImageView? = findViewById(R.id.imageView)

    private fun initTabs() {
        tabContainer.removeAllViews()
        tabViews.clear()
        val size = tabNameList.size
        for (index in 0 until size) {
            val textView = TextView(context)
            textView.setPadding(tabPadding, 0, tabPadding, 0)
            textView.gravity = Gravity.CENTER
            textView.textSize = fontTextSize
            textView.text = tabNameList[index]
            textView.background = null
            // onDown returns true so the touch listener consumes the down event and the detector
            // receives the rest of the gesture; without it onSingleTapUp would not fire.
            val gestureDetector = GestureDetector(textView.context, object : SwipeGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    if (!clickEnabled) {
                        val tip = textView.context.getString(R.string.tab_layout_unable_click_tip)
                        toastService.showToast(tip)
                        return true
                    }
                    // The page switch runs first, so onPageSelected updates the highlight before
                    // the extra listener and then the tab listener are called.
                    viewPager?.setCurrentItem(index, true)
                    extClickListeners.get(index)?.onClick()
                    tabClickListener?.onTabClick(index)
                    return true
                }
            })
            textView.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
            textView.id = R.id.textView
            val tipView = ImageView(context)
            tipView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            tipView.id = R.id.imageView
            // Tips stay hidden until setTipViewVisible is called for that index.
            tipView.setViewGone()
            val itemParams = LinearLayout.LayoutParams(itemWidth, itemHeight)
            val itemView = FrameLayout(context)
            itemView.addView(textView)
            itemView.addView(tipView)
            tabViews.add(itemView)
            tabContainer.addView(itemView, itemParams)
        }
        val indicatorParams = LayoutParams(indicatorWidth, indicatorHeight)
        indicatorParams.gravity = Gravity.BOTTOM
        indicatorView.setImageResource(indicatorBgResId)
        // A view that already has a parent cannot be added again, so the indicator is detached
        // before being re-added.
        if (indicatorView.parent != null) {
            removeView(indicatorView)
        }
        addView(indicatorView, indicatorParams)
        // Always highlights tab 0, whatever page the pager currently shows.
        updateSelectedTab(0)
    }

    private fun scrollIndicator(position: Int, offset: Float) {
        if (offset >= 0f && tabViews.size > 1 && position >= 0) {
            // A negative scroll moves the image to the right; with itemWidth 200, position 1 and
            // offset 0.5 the call is scrollTo(-300, 0), halfway between tabs 1 and 2. A negative
            // offset or position, or a single tab, leaves the indicator where it is.
            indicatorView.scrollTo(-(position * itemWidth + (offset * itemWidth).toInt()), 0)
        }
    }

    private fun scrollTabs(position: Int, offset: Float) {
        if (offset >= 0f && tabViews.size > 1 && position >= 0) {
            val tabWidth = tabViews[position].width
            val scrollX = position * tabWidth + (offset * tabWidth).toInt() - width / 2
            tabScrollView?.scrollTo(scrollX, 0)
        }
    }

    /**
     * 将选中的 tab 尽量滚动到可视区域中间，不超出左右边界
     */
    private fun scrollToTab(item: View) {
        // Example with a 400 px viewport and a 1000 px row: a tab at x 500 and 100 wide gives 50 +
        // 300 = 350; a tab at x 900 is within 200 of the end, so it gives 600; a tab at x 150
        // returns to 0. Before layout all widths are 0, so the scroll goes to 0.
        val itemX = item.x.toInt()
        val containerWidth = tabContainer.width
        val scrollWidth = tabScrollView?.width ?: 0
        val halfWidth = scrollWidth / 2
        if (itemX > halfWidth) {
            var scrollX = if (containerWidth - itemX <= halfWidth) {
                containerWidth - scrollWidth
            } else {
                item.width / 2 + (itemX - halfWidth)
            }
            if (scrollX + scrollWidth > containerWidth) {
                scrollX = containerWidth - scrollWidth
            }
            tabScrollView?.smoothScrollTo(scrollX, 0)
        } else {
            tabScrollView?.smoothScrollTo(0, 0)
        }
    }

    /**
     * A position outside the tab range shows every tab in the default style and skips scrolling.
     */
    private fun updateSelectedTab(position: Int) {
        tabViews.forEachIndexed { index, tabView ->
            if (index == position) {
                tabView.findTabText()?.setTextColor(textColorSelect)
                tabView.findTabText()?.typeface = selectTypeface
            } else {
                tabView.findTabText()?.setTextColor(textColorDef)
                tabView.findTabText()?.typeface = Typeface.DEFAULT
            }
        }
        if (tabViews.size > position) {
            scrollToTab(tabViews[position])
        }
    }

    private fun setData(tabList: List<CharSequence>?) {
        if (!tabList.isNullOrEmpty()) {
            tabNameList = tabList
            initTabs()
        }
    }

    /**
     * 获取tab名称列表的副本
     */
    fun getTabNameList(): List<CharSequence> {
        // Returns a new list, so changes by the caller do not reach the tabs.
        return ArrayList(tabNameList)
    }

    /**
     * 获取tab View，如果未添加则返回null
     */
    fun getTabView(index: Int): View? {
        // Returns null for an index with no child.
        return tabContainer.getChildAt(index)
    }

    /**
     * 设置indicatorSize
     */
    fun setIndicatorSize(width: Int, height: Int) {
        // Takes effect only when initTabs next runs.
        indicatorWidth = width
        indicatorHeight = height
    }

    /**
     * 设置Tab内item的宽高
     */
    fun setItemSize(width: Int, height: Int) {
        // Applied at the next initTabs; it changes both the tab size and the indicator step.
        itemWidth = width
        itemHeight = height
    }

    /**
     * 设置点击是否可用
     */
    fun setClickEnable(enable: Boolean) {
        clickEnabled = enable
    }

    /**
     * 设置选中的Tab
     */
    fun setCurrentItem(position: Int) {
        updateSelectedTab(position)
    }

    fun setFontTextSize(textSize: Float) {
        // Applied at once to existing tabs and kept for tabs built later.
        fontTextSize = textSize
        for (tabView in tabViews) {
            val textView = tabView.findTabText() ?: continue
            textView.textSize = fontTextSize
        }
    }

    /**
     * 设置指示器背景图
     * @param indicatorBgResId 背景图资源
     */
    fun setIndicatorBgResId(indicatorBgResId: Int) {
        // Read only when initTabs runs.
        this.indicatorBgResId = indicatorBgResId
    }

    fun setSelectTypeFace(type: Typeface) {
        selectTypeface = type
    }

    fun setTabClickListener(listener: TabClickListener?) {
        tabClickListener = listener
    }

    fun setTabPadding(padding: Int) {
        // Applied to text views created by the next initTabs.
        tabPadding = padding
    }

    fun setTextColorDef(textColorDef: Int) {
        this.textColorDef = textColorDef
    }

    fun setTextColorSelect(textColorSelect: Int) {
        this.textColorSelect = textColorSelect
    }

    /**
     * Indices outside the current tabs are ignored.
     */
    fun setTipViewGone(index: Int) {
        if (index >= 0 && index < tabViews.size) {
            tabViews[index].findTabTip()?.setViewGone()
        }
    }

    /**
     * 在指定tab的右上角显示提示图标
     */
    fun setTipViewVisible(index: Int, res: Int, topMargin: Int, rightMargin: Int) {
        if (index >= 0 && index < tabViews.size) {
            val tipView = tabViews[index].findTabTip() ?: return
            tipView.setImageResource(res)
            tipView.setViewVisible()
            // New parameters are built on every call, so earlier margins are not carried over;
            // rightMargin is passed to setMarginEndCompat.
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.topMargin = topMargin
            params.setMarginEndCompat(rightMargin)
            params.gravity = Gravity.TOP or Gravity.END
            tipView.layoutParams = params
        }
    }

    fun setExtClickListener(tabIdx: Int, extClickListener: ExtClickListener) {
        // Can be set before or after the tabs are built; a second call for the same index replaces
        // the first.
        extClickListeners.put(tabIdx, extClickListener)
    }

    fun setupWithViewPager2(viewPager: ViewPager2, tabNameOf: (Int) -> String) {
        // Detaching from the previous pager keeps it from moving this strip after a rebind.
        this.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        this.viewPager = viewPager
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // Without an adapter the callback stays registered but no tabs are built, and the existing
        // tabs are kept.
        val adapter = viewPager.adapter ?: return
        val list = ArrayList<CharSequence>()
        val itemCount = adapter.itemCount
        for (i in 0 until itemCount) {
            list.add(tabNameOf(i))
        }
        setData(list)
    }

    interface ExtClickListener {
        fun onClick()
    }

    interface TabClickListener {
        fun onTabClick(tabIdx: Int)
    }

    companion object {
        private const val TAG = "LiveTempTabLayout"
    }
}
