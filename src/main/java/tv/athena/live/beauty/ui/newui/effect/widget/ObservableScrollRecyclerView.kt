/*
 * A RecyclerView that saves its scroll offset through a pluggable ScrollRule and puts it back
 * later. The rule picks the axis, supplies the stored offset and receives each update. A caller
 * sets a rule, then calls setScrollObserverAndRestoreScroll. On the next frame that method scrolls
 * by the stored amount and only then attaches the scroll listener. From then on the listener
 * reports either a running sum of deltas or RecyclerView's computed offset. resetScroll clears the
 * restored flag and, on the next frame, jumps to position 0 and zeroes the saved value.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.utils.LogWrapper

class ObservableScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "ObservableScrollRecyclerView"
    }

    /**
     * Child count seen at the last size change; it is used only for logging.
     */
    private var lastChildCount = 0
    /**
     * Running offset along the rule's axis. It is seeded from the restored value and then moved by
     * each dx or dy when the rule does not use the custom offset.
     */
    private var lastOffset = 0
    /**
     * Set as soon as a restore is scheduled, so repeat calls cannot scroll twice; only resetScroll
     * clears it.
     */
    private var isRestored = false
    private var scrollState = 0
    //是否正在恢复滚动位置
    private var isRecovering = false
    /**
     * Maps a view id to the view found for it. Entries stay until clearViewCache runs, even if
     * that view leaves the hierarchy.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * 需要监听滚动的规则
     */
    abstract class ScrollRule {
        // True makes both restoring and tracking use the horizontal axis; false uses the vertical
        // axis.
        abstract fun isRestoreScrollX(): Boolean
        abstract fun getLastScroll(): Int
        abstract fun getRuleName(): String
        abstract fun saveLastOffset(lastOffset: Int)
        // 为true时直接使用RecyclerView计算出的滚动偏移量
        open fun usesCustomOffset(): Boolean {
            return false
        }
    }

    fun clearViewCache(){
        viewCache.clear()
    }

    /**
     * Returns a cached hit, or else searches with findViewById and caches what it finds. A miss
     * returns null without caching, so the next call searches again.
     */
    fun findCachedView(viewId: Int): View? {
        viewCache[viewId]?.let {
            return it
        } ?: run {
            findViewById<View>(viewId)?.let {
                viewCache[viewId] = it
                return it
            }
        }
        return null
    }

    internal var scrollRule: ScrollRule? = null

    //滑动监听
    /**
     * 记录滑动位置
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            scrollState = newState
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollRule?.let { rule ->
                if (rule.usesCustomOffset()) {
                    val offset = if (rule.isRestoreScrollX()) computeHorizontalScrollOffset() else computeVerticalScrollOffset()
                    LogWrapper.i(TAG, "[${scrollRule?.getRuleName()}] onScrolled offset:$offset, isRestoreScrollX = ${rule.isRestoreScrollX()}")
                    rule.saveLastOffset(offset)
                } else {
                    lastOffset += if (rule.isRestoreScrollX()) dx else dy
                    rule.saveLastOffset(lastOffset)
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        LogWrapper.i(
            TAG,
            "[${scrollRule?.getRuleName()}] onLayout: changed=" + changed + ", childCount = " + childCount + " l=" + left + ", t=" + top + ", r=" + right + ", b=" + bottom + ", size=(" + width + ", " + height + ")"
        )
        // Sums the heights of attached children for the log below; nothing else uses this sum.
        var totalHeight = 0;
        var count = 0;
        while(count < childCount) {
            getChildAt(count)?.let {
                totalHeight += it.height
            }
            count++
        }

        LogWrapper.i(
            TAG,
            "[${scrollRule?.getRuleName()}] onLayout: changed=" + changed + " , totalHeight = " + totalHeight
        )
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        LogWrapper.i(
            TAG,
            "[${scrollRule?.getRuleName()}] onSizeChanged: size(" + w + ", " + h + "), old(" + oldw + ", " + oldh + "), childCount=" + childCount + ", lastChildCount=" + lastChildCount
        )
        lastChildCount = childCount
        Thread.currentThread().stackTrace
    }

    /**
     * 在下一帧恢复滑动位置并添加滑动监听
     */
    fun setScrollObserverAndRestoreScroll() {
        if (isRestored) {
            LogWrapper.i(
                TAG,
                "[${scrollRule?.getRuleName()}]mRestore=true, setScrollObserverAndRestoreScroll ignore!"
            )
            return
        }
        // The restore is posted so it runs after pending layout, when the rows exist to scroll
        // through.
        scrollRule?.let {
            isRestored = true
            post {
                restoreScrollOffset(it)
            }
        } ?: run {
            LogWrapper.info(
                TAG,
                "[${scrollRule?.getRuleName()}]id:$id, mScrollRule==null, setScrollObserverAndRestoreScroll ignore!"
            )
        }
    }

    /**
     * 重置滑动位置到顶部
     */
    fun resetScroll() {
        LogWrapper.i(
            TAG,
            "[${scrollRule?.getRuleName()}][resetScroll]"
        )
        isRestored = false
        // Posted so the jump to the top happens after any pending layout pass.
        post{
            resetScrollToTop()
        }

    }

    /**
     * 设置滑动规则
     */
    fun setScrollRule(scrollRule: ScrollRule?) {
        LogWrapper.i(
            TAG,
            "[${this.scrollRule?.getRuleName()}][setScrollRule] scrollRule==null:${
                scrollRule == null
            }, id:$id"
        )
        this.scrollRule = scrollRule
    }

    /**
     * 滑动到顶部
     */
    private fun resetScrollToTop() {
        scrollToPosition(0)
        // Zeroed here so the tracked and saved values agree with the list now sitting at the top.
        lastOffset = 0
        scrollRule?.saveLastOffset(0)
    }

    /**
     * 恢复滑动位置
     */
    private fun restoreScrollOffset(
        scrollRule: ScrollRule
    ) {
        // The listener is detached before scrolling, because scrollBy reports onScrolled at once
        // and the restoring jump would otherwise be added onto lastOffset. Detaching also stops it
        // being registered twice when a restore runs again after a reset.
        removeOnScrollListener(scrollListener)
        var lastScroll = scrollRule.getLastScroll()
        val isRestoreScrollX = scrollRule.isRestoreScrollX()

        LogWrapper.i(
            TAG,
            "[${this.scrollRule?.getRuleName()}][setScrollObserverAndRestoreScroll] id:$id, lastScroll:$lastScroll, isRestoreScrollX:$isRestoreScrollX, isLandScape:${commonSingleService().isLandscape()}"
        )
        // A vertical rule with lastScroll 200 gives scrollBy(0, 200). lastOffset is set to 200
        // even if the content can scroll less.
        scrollBy(if (isRestoreScrollX) lastScroll else 0, if (!isRestoreScrollX) lastScroll else 0)
        lastOffset = lastScroll
        addOnScrollListener(scrollListener)
        isRestored = true
    }

    /**
     * Overwrites both the local running offset and the value held by the rule.
     */
    fun updateLastOffset(offset: Int) {
        LogWrapper.i(
            TAG,
            "[${scrollRule?.getRuleName()}][updateLastOffset] offset:$offset"
        )
        lastOffset = offset
        scrollRule?.saveLastOffset(offset)
    }

    /**
     * Repeats the restoring scroll but leaves the listener and isRestored untouched, and raises
     * isRecovering.
     */
    private fun recoverLastOffset() {
        scrollRule?.apply {
            var lastScroll = getLastScroll()
            val isRestoreScrollX = isRestoreScrollX()
            LogWrapper.i(
                TAG,
                "[${scrollRule?.getRuleName()}][recoverLastOffset] id:$id, lastScroll:$lastScroll, isRestoreScrollX:$isRestoreScrollX, isLandScape:${commonSingleService().isLandscape()}"
            )
            isRecovering = true
            scrollBy(if (isRestoreScrollX) lastScroll else 0, if (!isRestoreScrollX) lastScroll else 0)
            lastOffset = lastScroll
        }
    }
}
