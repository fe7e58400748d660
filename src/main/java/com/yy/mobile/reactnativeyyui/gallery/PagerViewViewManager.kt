/*
 * Bridges a horizontally scrolling gallery to React Native: each view it creates is a
 * NestedScrollableHost that wraps a CustomRecyclerView with a horizontal LinearLayoutManager, a
 * ViewPagerAdapter and a GallerySnapHelper. Native scroll and layout callbacks go through shared
 * helpers that report scroll offset, scroll state and the centred page to JS as direct events.
 * Props and the setPage commands come in through the codegen delegate, and most of them are passed
 * on to PagerViewViewManagerImpl. Selection and event opt-outs are kept per host id, but the
 * scroll offset and the recycler, adapter, snap helper and width fields are single manager-wide
 * values that all hosts share.
 */
package com.yy.mobile.reactnativeyyui.gallery

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.infer.annotation.Assertions
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNGalleryViewManagerDelegate
import com.facebook.react.viewmanagers.RTNGalleryViewManagerInterface
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.reactnativeyyui.gallery.event.PageScrollEvent
import com.yy.mobile.reactnativeyyui.gallery.event.PageScrollStateChangedEvent
import com.yy.mobile.reactnativeyyui.gallery.event.PageSelectedEvent
import com.yy.mobile.reactnativeyyui.gallery.widget.CustomRecyclerView
import com.yy.mobile.reactnativeyyui.gallery.widget.GalleryDecoration
import com.yy.mobile.reactnativeyyui.gallery.widget.GallerySnapHelper
import kotlin.math.abs

/**
 * View manager registered under REACT_CLASS; one instance serves every gallery host, so any state
 * that is not keyed by host id is overwritten by whichever host touched it last.
 */
@ReactModule(name = PagerViewViewManager.REACT_CLASS)
class PagerViewViewManager :
  ViewGroupManager<NestedScrollableHost>(),
  RTNGalleryViewManagerInterface<NestedScrollableHost> {
  /**
   * Codegen delegate built from this manager; receiveCommand hands commands to it.
   */
  private val mDelegate: ViewManagerDelegate<NestedScrollableHost> = RTNGalleryViewManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<NestedScrollableHost> {
    return mDelegate
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  /**
   * Each call replaces the recycler, adapter, layout manager and snap helper held in this
   * manager's fields, so those fields refer to the host created last until setItemWidth points
   * them at the host it is given.
   */
  public override fun createViewInstance(reactContext: ThemedReactContext): NestedScrollableHost {
    val viewGroup: NestedScrollableHost = NestedScrollableHost(reactContext)
    viewGroup.setId(View.generateViewId())
    viewGroup.layoutParams = ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    )
    viewGroup.setSaveEnabled(false)

    this.recyclerView = CustomRecyclerView(reactContext)


    // Horizontal and not reversed, so adapter position 0 is laid out at the left edge.
    layoutManager = LinearLayoutManager(reactContext, LinearLayoutManager.HORIZONTAL, false);
    recyclerView?.setLayoutManager(layoutManager)
    // With no item animator, adapter updates are applied without change animations.
    this.recyclerView?.itemAnimator = null

    adapter = ViewPagerAdapter()
    this.recyclerView?.adapter = adapter
    this.recyclerView?.let { recyclerView ->
      recyclerView.isSaveEnabled = false
    }

    gallerySnapHelper = GallerySnapHelper()
    gallerySnapHelper?.attachToRecyclerView(recyclerView)

    scrollOffset = 0
    // A new host starts at width 0, so its first setItemWidth with any nonzero width rebuilds the
    // decoration and snap width instead of returning early.
    itemWidth = 0

    // Runs on each layout of the recycler: it applies the initial page once, reports the centred
    // page, and re-sends the scroll offset if it differs from the last one sent.
    this.recyclerView?.let { recyclerView ->
      recyclerView.onLayoutInvoke = {
        RLog.info(TAG, "onLayoutInvoke")

        val desiredInitialIndex = viewGroup.initialIndex ?: 0
        val currentItemCount = recyclerView.adapter?.itemCount ?: 0
        if (!viewGroup.didSetInitialIndex && desiredInitialIndex in 1..<currentItemCount) {
          viewGroup.didSetInitialIndex = true
          val currentRecyclerView = recyclerView
          if (currentRecyclerView != null) {
            PagerViewViewManagerImpl.setCurrentItem(currentRecyclerView, desiredInitialIndex, false)
            this.dispatchSelectedChange(reactContext, viewGroup.id, recyclerView)
            // Item scales are recomputed right after the jump, since no scroll callback has run
            // yet for the new position.
            recyclerView.updateItemScales()
          } else {
            this.dispatchSelectedChange(reactContext, viewGroup.id, recyclerView)
          }
        }else {
          this.dispatchSelectedChange(reactContext, viewGroup.id, recyclerView)
        }

        if (this.sendJsOffset != this.scrollOffset) {
          this.sendJsOffset = this.scrollOffset
          if(!closedScrollEventHosts.contains(viewGroup.id)){
            RLog.info(TAG, "onLayoutInvoke send PageScrollEvent, scrollOffset: ${this.scrollOffset}")
            UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewGroup.id)?.dispatchEvent(
              PageScrollEvent(viewGroup.id, -1, this.scrollOffset.toFloat())
            )
          }
        }
      }
    }

    // Posted so the listener is attached on a later turn of the main loop, after addView below has
    // put the recycler inside the host that attachScrollListener looks it up from.
    recyclerView?.post {
      attachScrollListener(reactContext, viewGroup)
    }

    viewGroup.addView(this.recyclerView)
    return viewGroup
  }

  /**
   * Returns the adapter position of the first attached child whose centre lies within 80% of its
   * own width of the recycler's horizontal centre, or -1. For example, with a recycler 1000 wide
   * and a child 600 wide at left 200, the centres are 500 and 500, the gap 0 is under 480, and
   * that child's position is returned.
   */
  private fun computePageSelected(recyclerView: RecyclerView?): Int {
    if (recyclerView == null || recyclerView.childCount <= 0) {
      return -1
    }

    val viewportCenter: Int = recyclerView.measuredWidth
    for (index in 0 until recyclerView.childCount) {
      val child: View? = recyclerView.getChildAt(index)
      if (child == null) {
        continue
      }

      val childCenter: Int = child.left + child.measuredWidth / 2
      val visibilityThreshold: Int = child.measuredWidth * 8 / 10
      // viewportCenter holds the full measured width, so halving it here gives the centre.
      if (abs((childCenter - viewportCenter / 2).toDouble()) < visibilityThreshold) {
        val params = child.layoutParams
        if (params is RecyclerView.LayoutParams) {
          return params.viewLayoutPosition
        }
        return -1
      }
    }
    return -1
  }

  /**
   * Negative results, from an empty recycler or no centred child, send no event.
   */
  private fun dispatchSelectedChange(reactContext: ReactContext, hostId: Int, target: RecyclerView?) {
    val computedSelect: Int = computePageSelected(target)
    if (computedSelect >= 0) {
      handleSelect(reactContext, computedSelect, hostId)
    }
  }

  /**
   * Dispatches PageSelectedEvent only when the position differs from the last one recorded for
   * this host id, so repeated layouts and scrolls over the same page do not repeat the event.
   */
  private fun handleSelect(reactContext: ReactContext, newPos: Int, id: Int) {
    if (lastSelectPositions[id] != newPos) {
      lastSelectPositions[id] = newPos
      lastSelectPosition = newPos

      RLog.info(TAG, "send selected Event = ${newPos}")
      UIManagerHelper.getEventDispatcherForReactTag(reactContext, id)?.dispatchEvent(
        PageSelectedEvent(
          id,
          newPos,
        )
      )
    }
  }

  /**
   * Does nothing when root is null, when the page equals the last selection reported for this
   * host, or when the page is outside 0 until the item count. Assertions.assertNotNull throws if
   * no recycler is found in the host.
   */
  fun goTo(root: NestedScrollableHost?, selectedPage: Int, scrollWithAnimation: Boolean) {
    if (root == null) {
      return
    }
    if(lastSelectPositions[root.id] == selectedPage){
      return
    }

    val impl = PagerViewViewManagerImpl
    val viewGroup = Assertions.assertNotNull(impl.getRecyclerView(root))

    val itemCount = viewGroup.adapter?.itemCount
    if (itemCount != null && itemCount > 0 && selectedPage >= 0 && selectedPage < itemCount) {
      impl.setCurrentItem(viewGroup, selectedPage, scrollWithAnimation)
    }
  }

  override fun needsCustomLayoutForChildren(): Boolean {
    return PagerViewViewManagerImpl.needsCustomLayoutForChildren()
  }

  /**
   * Removes the per-host entries keyed by this view's id, so the maps and sets do not keep ids of
   * dropped hosts.
   */
  override fun onDropViewInstance(view: NestedScrollableHost) {
    super.onDropViewInstance(view)
    lastSelectPositions.remove(view.id)
    closedScrollEventHosts.remove(view.id)
    closedScrollStateHosts.remove(view.id)
  }

  /**
   * True adds the host id to the opt-out set, which silences PageScrollEvent from both the layout
   * callback and onScrolled.
   */
  @ReactProp(name = "closeOnPageScrollEvent")
  override fun setCloseOnPageScrollEvent(view: NestedScrollableHost?, close: Boolean) {
    if (view != null) {
      if (close) closedScrollEventHosts.add(view.id) else closedScrollEventHosts.remove(view.id)
    }
  }

  /**
   * True silences PageScrollStateChangedEvent for this host.
   */
  @ReactProp(name = "closeOnPageScrollStateChangedEvent")
  override fun setCloseOnPageScrollStateChangedEvent(view: NestedScrollableHost?, close: Boolean) {
    if (view != null) {
      if (close) closedScrollStateHosts.add(view.id) else closedScrollStateHosts.remove(view.id)
    }
  }

  @ReactProp(name = "keyboardDismissMode")
  override fun setKeyboardDismissMode(view: NestedScrollableHost?, value: String?) {
    // No-op on Android.
  }

  @ReactProp(name = "overdrag")
  override fun setOverdrag(view: NestedScrollableHost?, value: Boolean) {
    // No-op on Android.
  }

  @ReactProp(name = "showSideNum")
  override fun setShowSideNum(view: NestedScrollableHost?, value: Int) {
  }


  override fun addView(
    parent: NestedScrollableHost,
    child: View?,
    index: Int
  ) {
    PagerViewViewManagerImpl.addView(parent, child, index)
  }

  override fun removeViewAt(
    parent: NestedScrollableHost,
    index: Int
  ) {
    PagerViewViewManagerImpl.removeViewAt(parent, index)
  }

  override fun getChildAt(
    parent: NestedScrollableHost,
    index: Int
  ): View {
    return PagerViewViewManagerImpl.getChildAt(parent, index)
  }

  override fun removeAllViews(parent: NestedScrollableHost) {
    PagerViewViewManagerImpl.removeAllViews(parent)
  }

  override fun removeView(
    parent: NestedScrollableHost,
    view: View
  ) {
    PagerViewViewManagerImpl.removeView(parent, view)
  }

  override fun getChildCount(parent: NestedScrollableHost): Int {
    return PagerViewViewManagerImpl.getChildCount(parent)
  }

  /**
   * Maps the native event names to the JS handler props onPageScroll, onPageScrollStateChanged and
   * onPageSelected.
   */
  override fun getExportedCustomDirectEventTypeConstants(): Map<String, Map<String, String>> {
    return MapBuilder.of<String, Map<String, String>>(
      "topPageScroll", MapBuilder.of("registrationName", "onPageScroll"),
      "topPageScrollStateChanged", MapBuilder.of("registrationName", "onPageScrollStateChanged"),
      "topPageSelected", MapBuilder.of("registrationName", "onPageSelected")
      )
  }

  @ReactProp(defaultInt = 0, name = "initialPage")
  override fun setInitialPage(view: NestedScrollableHost?, value: Int) {
    if (view != null) {
      PagerViewViewManagerImpl.setInitialPage(view, value)
    }
  }

  @ReactProp(defaultInt = 0, name = "pageMargin")
  override fun setPageMargin(view: NestedScrollableHost?, value: Int) {
    if (view != null) {
      PagerViewViewManagerImpl.setPageMargin(view, value)
    }
  }

  @ReactProp(defaultBoolean = true, name = "scrollEnabled")
  override fun setScrollEnabled(view: NestedScrollableHost?, value: Boolean) {
    if (view != null) {
      PagerViewViewManagerImpl.setScrollEnabled(view, value)
    }
  }

  @ReactProp(defaultInt = -1, name = "offscreenPageLimit")
  override fun setOffscreenPageLimit(view: NestedScrollableHost?, value: Int) {
    if (view != null) {
      PagerViewViewManagerImpl.setOffscreenPageLimit(view, value)
    }
  }

  @ReactProp(name = "orientation")
  override fun setOrientation(view: NestedScrollableHost?, value: String?) {
    if (view != null && value != null) {
      PagerViewViewManagerImpl.setOrientation(view, value)
    }
  }

  @ReactProp(name = "overScrollMode")
  override fun setOverScrollMode(view: NestedScrollableHost?, value: String?) {
    if (view != null && value != null) {
      PagerViewViewManagerImpl.setOverScrollMode(view, value)
    }
  }

  @ReactProp(name = "layoutDirection")
  override fun setLayoutDirection(view: NestedScrollableHost?, value: String?) {
    if (view != null && value != null) {
      PagerViewViewManagerImpl.setLayoutDirection(view, value)
    }
  }

  override fun setPage(view: NestedScrollableHost?, selectedPage: Int) {
    goTo(view, selectedPage, true)
  }

  override fun setPageWithoutAnimation(view: NestedScrollableHost?, selectedPage: Int) {
    goTo(view, selectedPage, false)
  }

  /**
   * Same effect as the scrollEnabled prop, but reached as a command instead of a prop update.
   */
  override fun setScrollEnabledImperatively(view: NestedScrollableHost?, scrollEnabled: Boolean) {
    if (view != null) {
      PagerViewViewManagerImpl.setScrollEnabled(view, scrollEnabled)
    }
  }

  /**
   * Command names and arguments from JS are handed to the delegate, which calls setPage,
   * setPageWithoutAnimation or setScrollEnabledImperatively.
   */
  override fun receiveCommand(
    root: NestedScrollableHost,
    commandId: String?,
    args: ReadableArray?
  ) {
    mDelegate.receiveCommand(root, commandId, args)
  }

  /**
   * Width last applied. setItemWidth reloads it from the target recycler before comparing, so the
   * check is against that host's own width.
   */
  private var itemWidth: Int = 0
  @ReactProp(name = "itemWidth")
  override fun setItemWidth(view: NestedScrollableHost?, itemWidth: Float) {
    // The fields below are pointed at this gallery's own recycler, adapter, decoration, snap helper
    // and width, so the prop changes the gallery it is set on.
    val host = view?.let { PagerViewViewManagerImpl.getRecyclerView(it) } as? CustomRecyclerView ?: return
    // The recycler, adapter and decoration fields are overwritten here, so after this call they
    // refer to this host until another host is created or set.
    recyclerView = host
    adapter = host.adapter as? ViewPagerAdapter
    // Taken from the recycler's fling listener slot; if that slot holds something other than a
    // GallerySnapHelper, the field becomes null and the snap width is not updated below.
    gallerySnapHelper = host.onFlingListener as? GallerySnapHelper
    galleryDecoration = (0 until host.itemDecorationCount).map { host.getItemDecorationAt(it) }
      .filterIsInstance<GalleryDecoration>().firstOrNull()
    this.itemWidth = host.itemWidth
    RLog.info(TAG, "setItemWidth = $itemWidth, oldItemWidth = ${this.itemWidth}")

    // The float is truncated, so 300.7 becomes 300. The recycler gets the new width even when the
    // early return below fires.
    this.recyclerView?.itemWidth = itemWidth.toInt()
    if(this.itemWidth == itemWidth.toInt()){
      RLog.info(TAG, "return")
      return
    }

    this.itemWidth = itemWidth.toInt()
    adapter?.setItemWidth(this.itemWidth)

    // The old decoration is removed before the new one is added, so item offsets are never applied
    // twice.
    galleryDecoration?.let {
      recyclerView?.removeItemDecoration(it)
    }
    galleryDecoration = GalleryDecoration(this.itemWidth)
    recyclerView?.addItemDecoration(galleryDecoration!!)

    gallerySnapHelper?.itemWidth = this.itemWidth
  }

  private var galleryDecoration: GalleryDecoration? = null
  private var gallerySnapHelper: GallerySnapHelper? = null
  private var layoutManager: LinearLayoutManager? = null
  /**
   * Offset last read from any host's recycler in onScrolled. createViewInstance resets it to 0.
   */
  private var scrollOffset: Int = 0
  private var scrollOffset2: Int = 0
  private var adapter: ViewPagerAdapter? = null
  private var recyclerView: CustomRecyclerView? = null

  /**
   * Stored on the manager and also pushed to this host's recycler, which uses it when scaling
   * items.
   */
  @ReactProp(name = "minScale")
  override fun setMinScale(view: NestedScrollableHost?, minScale: Float) {
    RLog.info(TAG, "setMinScale $minScale")
    this.minScale = minScale

    (view?.let { PagerViewViewManagerImpl.getRecyclerView(it) } as? CustomRecyclerView)?.let {
      it.minScale = minScale
    }
  }

  @ReactProp(name = "maxScale")
  override fun setMaxScale(view: NestedScrollableHost?, maxScale: Float) {
    RLog.info(TAG, "setMaxScale $maxScale")
    this.maxScale = maxScale

    (view?.let { PagerViewViewManagerImpl.getRecyclerView(it) } as? CustomRecyclerView)?.let {
      it.maxScale = maxScale
    }
  }

  private fun attachScrollListener(
    reactContext: ThemedReactContext,
    host: NestedScrollableHost
  ) {
    PagerViewViewManagerImpl.getRecyclerView(host)?.let { recyclerView ->
      recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)

          // The numbers are RecyclerView's idle, dragging and settling scroll states. Any other
          // value maps to an empty string and sends no event.
          val stateStr = when (newState) {
            0 -> "idle"
            1 -> "dragging"
            2 -> "settling"
            else -> ""
          }

          if (stateStr.isNotEmpty() && !closedScrollStateHosts.contains(host.id)) {
            UIManagerHelper.getEventDispatcherForReactTag(reactContext, host.getId())?.dispatchEvent(
              PageScrollStateChangedEvent(host.id, stateStr)
            )
          }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)

          // Falls back to 0 if the recycler is not a CustomRecyclerView.
          this@PagerViewViewManager.scrollOffset = (recyclerView as? CustomRecyclerView)?.getCurrentOffset() ?: 0
          RLog.info(TAG, "onScrolled scrollOffset: $scrollOffset")
          // Recording the sent value here stops the next layout pass from sending the same offset
          // again with position -1.
          sendJsOffset = this@PagerViewViewManager.scrollOffset

          if(!closedScrollEventHosts.contains(host.id)){
            RLog.info(TAG, "onScrolled send Event scrollOffset: $scrollOffset")
            UIManagerHelper.getEventDispatcherForReactTag(reactContext, host.getId())?.dispatchEvent(
              PageScrollEvent(host.id, 0, this@PagerViewViewManager.scrollOffset.toFloat())
            )
          }

          (recyclerView as? CustomRecyclerView)?.scrollOffset = this@PagerViewViewManager.scrollOffset
          (recyclerView as? CustomRecyclerView)?.updateItemScales()

          // Selection is recomputed on every scroll step, and handleSelect drops repeats.
          this@PagerViewViewManager.dispatchSelectedChange(reactContext, host.getId(), recyclerView)
        }
      })
    }
  }

  private var minScale: Float = 0.6f
  private var maxScale: Float = 1f
  /**
   * Last offset sent to JS, shared by all hosts.
   */
  private var sendJsOffset = -1
  /**
   * Last selected page of whichever host reported most recently.
   */
  var lastSelectPosition = -1
  /**
   * Host id mapped to its last reported page, used to suppress duplicate PageSelectedEvent
   * dispatches and no-op goTo calls.
   */
  private val lastSelectPositions = HashMap<Int, Int>()
  /**
   * Ids of hosts that have turned off PageScrollEvent.
   */
  private val closedScrollEventHosts = HashSet<Int>()
  /**
   * Ids of hosts that have turned off PageScrollStateChangedEvent.
   */
  private val closedScrollStateHosts = HashSet<Int>()
  var showSideNum = 1

  companion object {
        const val REACT_CLASS = "RTNGalleryView"

        const val TAG = "PagerViewViewManager"
    }
}
