/*
 * Inserts a child view into a container and builds LayoutParams that match the container's class,
 * turning dp inputs into px. There are three ways to place the view: absolute offsets from the
 * top-start corner (addView, addViewFromMap, addViewAtPosition), a point given as fractions of the
 * container's current size (addViewRatio), and optional edge margins (addViewRelative,
 * addViewRelativeFromMap). Every entry point except addViewAtPosition first looks up the container
 * under root, where ROOT_CONTAINER_ID selects root itself. On success each entry point gives the
 * child a freshly generated id and returns it; a failure returns -1. LinearLayout, RelativeLayout,
 * FrameLayout and ConstraintLayout each get their own params type, and any other ViewGroup gets
 * plain MarginLayoutParams.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.react.bridge.ReadableMap
import com.yy.mobile.reactnative.utils.RLog

class ViewLayoutHelper {

    companion object {
        // containerId that refers to the root view itself.
        const val ROOT_CONTAINER_ID = -100
        private const val TAG = "ViewLayoutHelper"
    }

    /**
     * Adding 0.5 before truncating rounds a positive result to the nearest px, e.g. 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    private fun dpToPx(context: Context, dpValue: Int): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Only margins are set here, because LinearLayout stacks children itself; a null side keeps
     * the constructor's default margin of 0.
     */
    private fun applyLinearMargins(
        context: Context, params: LinearLayout.LayoutParams,
        left: Int?, top: Int?, right: Int?, bottom: Int?
    ) {
        if (left != null) params.leftMargin = dpToPx(context, left)
        if (top != null) params.topMargin = dpToPx(context, top)
        if (right != null) params.rightMargin = dpToPx(context, right)
        if (bottom != null) params.bottomMargin = dpToPx(context, bottom)
    }

    /**
     * Each side that is given anchors the view to that parent edge and sets the margin on that
     * edge, using start/end rather than left/right. When no side is given no rule is added.
     */
    private fun applyRelativeMargins(
        context: Context, params: RelativeLayout.LayoutParams,
        left: Int?, top: Int?, right: Int?, bottom: Int?
    ) {
        if (left != null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
            params.marginStart = dpToPx(context, left)
        }
        if (top != null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            params.topMargin = dpToPx(context, top)
        }
        if (right != null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            params.marginEnd = dpToPx(context, right)
        }
        if (bottom != null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            params.bottomMargin = dpToPx(context, bottom)
        }
    }

    /**
     * Gravity is built from the sides that are given, e.g. right = 8 with top and bottom null:
     * gravity starts as START, START is cleared and END is set, so the view sits at the end edge
     * with an 8 dp end margin.
     */
    private fun applyFrameMargins(
        context: Context, params: FrameLayout.LayoutParams,
        left: Int?, top: Int?, right: Int?, bottom: Int?
    ) {
        if (left != null) params.marginStart = dpToPx(context, left)
        var gravity: Int
        if (top != null) {
            params.topMargin = dpToPx(context, top)
            gravity = Gravity.TOP or Gravity.START
        } else {
            gravity = Gravity.START
        }
        // A set end/bottom margin replaces the start/top gravity.
        if (right != null) {
            // The infix `and`/`or` calls run left to right, so this is (gravity and not START) or
            // END, which swaps the horizontal anchor and keeps any vertical bits.
            gravity = gravity and Gravity.START.inv() or Gravity.END
            params.marginEnd = dpToPx(context, right)
        }
        if (bottom != null) {
            gravity = gravity and Gravity.TOP.inv() or Gravity.BOTTOM
            params.bottomMargin = dpToPx(context, bottom)
        }
        // Gravity is always assigned, so with no margins at all the view is placed with START
        // gravity.
        params.gravity = gravity
    }

    /**
     * Each side that is given constrains that edge to the container's own id and sets the margin
     * for it; ConstraintLayout applies a margin only on a side that has a constraint.
     */
    private fun applyConstraintMargins(
        parent: ViewGroup, child: View, params: ConstraintLayout.LayoutParams,
        left: Int?, top: Int?, right: Int?, bottom: Int?
    ) {
        val context = parent.context
        if (left != null) {
            params.startToStart = parent.id
            params.marginStart = dpToPx(context, left)
        }
        if (top != null) {
            params.topToTop = parent.id
            params.topMargin = dpToPx(context, top)
        }
        if (right != null) {
            params.endToEnd = parent.id
            params.marginEnd = dpToPx(context, right)
        }
        if (bottom != null) {
            params.bottomToBottom = parent.id
            params.bottomMargin = dpToPx(context, bottom)
        }
    }

    // Build type-matched LayoutParams with explicit position for addView() (absolute positioning).
    private fun createLayoutParams(
        parent: ViewGroup, x: Int, y: Int, dpW: Int, dpH: Int
    ): ViewGroup.LayoutParams {
        // A container that extends one of these classes, such as a FrameLayout subclass, takes
        // that class's branch.
        val lp: ViewGroup.MarginLayoutParams = when (parent) {
            is LinearLayout -> LinearLayout.LayoutParams(dpW, dpH)
            is RelativeLayout -> RelativeLayout.LayoutParams(dpW, dpH)
            is FrameLayout -> FrameLayout.LayoutParams(dpW, dpH)
            is ConstraintLayout -> ConstraintLayout.LayoutParams(dpW, dpH)
            else -> ViewGroup.MarginLayoutParams(dpW, dpH)
        }
        // x/y are already in px.
        lp.topMargin = y
        lp.marginStart = x
        // Without constraints ConstraintLayout would ignore these margins, so the top and start
        // edges are tied to the container.
        if (lp is ConstraintLayout.LayoutParams) {
            lp.topToTop = parent.id
            lp.startToStart = parent.id
        }
        return lp
    }

    // Build type-matched LayoutParams for addViewRelative() (margin-based positioning).
    private fun createMarginLayoutParams(
        parent: ViewGroup, child: View, dpW: Int, dpH: Int,
        left: Int?, top: Int?, right: Int?, bottom: Int?
    ): ViewGroup.MarginLayoutParams {
        val context = parent.context
        // In the fallback branch for other ViewGroups the margin arguments are not applied, and
        // only the size is set.
        return when (parent) {
            is LinearLayout -> {
                LinearLayout.LayoutParams(dpW, dpH).also { applyLinearMargins(context, it, left, top, right, bottom) }
            }
            is RelativeLayout -> {
                RelativeLayout.LayoutParams(dpW, dpH).also { applyRelativeMargins(context, it, left, top, right, bottom) }
            }
            is FrameLayout -> {
                FrameLayout.LayoutParams(dpW, dpH).also { applyFrameMargins(context, it, left, top, right, bottom) }
            }
            is ConstraintLayout -> {
                ConstraintLayout.LayoutParams(dpW, dpH).also {
                    applyConstraintMargins(parent, child, it, left, top, right, bottom)
                }
            }
            else -> ViewGroup.MarginLayoutParams(dpW, dpH)
        }
    }

    // x/y/w/h are dp; a width/height of -1 means MATCH_PARENT.
    fun addView(root: View, containerId: Int, child: View, x: Int, y: Int, w: Int, h: Int): Int {
        RLog.info(TAG, "addView {$x, $y, $w, $h}")
        // findViewById searches root's subtree, including root.
        val targetView = if (containerId == ROOT_CONTAINER_ID) root else root.findViewById<View>(containerId)
        // The `!is ViewGroup` test is also true for null, so a missing id and a non-container both
        // return -1 before the child is touched.
        if (targetView == null || targetView !is ViewGroup) {
            RLog.debug(TAG, "addRnView fail findViewById fail or target view is not subClass of ViewGroup containerId: $containerId")
            return -1
        }
        // The child's id is replaced before it is added, and the new id is what callers get back.
        child.id = View.generateViewId()
        val context = root.context
        // -1 is passed through unconverted because it equals MATCH_PARENT; other values are dp,
        // e.g. 100 dp at density 3 gives 300 px.
        val dpW = if (w == -1) w else dpToPx(context, w)
        val dpH = if (h == -1) h else dpToPx(context, h)
        val pxX = dpToPx(context, x)
        val pxY = dpToPx(context, y)
        val parent = targetView as ViewGroup
        val layoutParams = createLayoutParams(parent, pxX, pxY, dpW, dpH)
        parent.addView(child, layoutParams)
        RLog.info(TAG, "addView success layoutParams type: ${layoutParams.javaClass}")
        return child.id
    }

    // ReadableMap convenience overload — unpacks x, y, w, h and delegates.
    fun addViewFromMap(root: View, containerId: Int, child: View, layout: ReadableMap): Int {
        // Any exception while reading the map or while adding the view is logged and turned into
        // -1.
        return try {
            addView(root, containerId, child, layout.getInt("x"), layout.getInt("y"), layout.getInt("w"), layout.getInt("h"))
        } catch (e: Exception) {
            RLog.error(TAG, "addView fail $e")
            -1
        }
    }

    // Adds child to the container at px position x/y with px size w/h.
    fun addViewAtPosition(container: ViewGroup, child: View, x: Int, y: Int, w: Int, h: Int): Int {
        // Unlike addView, nothing here is converted from dp and there is no container lookup, so
        // the caller passes px values and the container directly.
        RLog.info(TAG, "addViewRatio {$x, $y, $w, $h}")
        child.id = View.generateViewId()
        val layoutParams = createLayoutParams(container, x, y, w, h)
        container.addView(child, layoutParams)
        RLog.info(TAG, "addViewRatio success layoutParams type: ${layoutParams.javaClass}")
        return child.id
    }

    // ratioX/ratioY are positions relative to the container size in [0, 1]; w/h are dp, -1 means MATCH_PARENT.
    fun addViewRatio(root: View, containerId: Int, child: View, layout: ReadableMap): Int {
        val targetView = if (containerId == ROOT_CONTAINER_ID) root else root.findViewById<View>(containerId)
        if (targetView == null || targetView !is ViewGroup) {
            RLog.debug(TAG, "addViewRatio fail findViewById fail or target view is not subClass of ViewGroup containerId: $containerId")
            return -1
        }
        val container = targetView as ViewGroup
        // These sizes are read at call time, so a container that has not been laid out yet reports
        // 0 and the view is clamped to 0,0.
        val containerW = container.width
        val containerH = container.height
        return try {
            // A missing ratio key counts as 0.0, and a missing w/h counts as 0 px.
            val ratioX = if (layout.hasKey("ratioX")) layout.getDouble("ratioX") else 0.0
            val ratioY = if (layout.hasKey("ratioY")) layout.getDouble("ratioY") else 0.0
            val context = container.context
            val w = if (layout.hasKey("w")) {
                val dpW = layout.getInt("w")
                if (dpW == -1) dpW else dpToPx(context, dpW)
            } else 0
            val h = if (layout.hasKey("h")) {
                val dpH = layout.getInt("h")
                if (dpH == -1) dpH else dpToPx(context, dpH)
            } else 0
            // The range check runs after the map is read, and a bad ratio returns -1 without
            // adding the child.
            if (ratioX < 0 || ratioX > 1 || ratioY < 0 || ratioY > 1) {
                RLog.error(TAG, "Illegal ratio argument ratioX: $ratioX, ratioY: $ratioY")
                return -1
            }
            // Center the view on the ratio point unless it matches the parent size.
            val x = if (w != -1) containerW * ratioX - w / 2 else containerW * ratioX
            val y = if (h != -1) containerH * ratioY - h / 2 else containerH * ratioY
            // Clamp so the view stays within the parent.
            val resultX = if (x < 0) 0.0 else x
            val resultY = if (y < 0) 0.0 else y
            // Example: containerW = 1080, ratioX = 1.0, w = 300 gives x = 930, and 930 + 300 >
            // 1080, so finalX = 780. A view at least as wide as the container is not moved back
            // and stays at its clamped start.
            val finalX = if (resultX + w > containerW && w < containerW) (containerW - w).toDouble() else resultX
            val finalY = if (resultY + h > containerH && h < containerH) (containerH - h).toDouble() else resultY
            RLog.info(TAG, "addViewRatio with: $containerW, height: $containerH, $ratioX, $ratioY, $w, $h, $finalX, $finalY")
            // toInt truncates the fractional px of the computed position.
            addViewAtPosition(container, child, finalX.toInt(), finalY.toInt(), w, h)
        } catch (e: Exception) {
            RLog.error(TAG,"addViewRatio err: ${e.message}")
            -1
        }
    }

    // w/h are dp, -1 means MATCH_PARENT; margins are optional (null = not set).
    // Opposite margins (left and right, or top and bottom) cannot both be set.
    fun addViewRelative(
        root: View, containerId: Int, child: View, w: Int, h: Int,
        left: Int?, top: Int?, right: Int?, bottom: Int?
    ): Int {
        RLog.info(TAG, "addViewRelative {$left, $right, $top, $bottom, $w, $h}")
        // The container is looked up the same way as in addView, with ROOT_CONTAINER_ID meaning
        // root.
        val targetView = if (containerId == ROOT_CONTAINER_ID) root else root.findViewById<View>(containerId)
        if (targetView == null || targetView !is ViewGroup) {
            RLog.debug(TAG, "addViewRelative fail findViewById fail or target view is not subClass of ViewGroup containerId: $containerId")
            return -1
        }
        child.id = View.generateViewId()
        // Opposite margins would pull the view to both edges, so they are refused. The child's id
        // has already been replaced at this point even though the child is not added.
        if (left != null && right != null || top != null && bottom != null) {
            RLog.debug(TAG, "addViewRelative fail err layout param")
            return -1
        }
        val context = root.context
        // As in addView, -1 stays MATCH_PARENT and any other value is converted from dp to px.
        val dpW = if (w == -1) w else dpToPx(context, w)
        val dpH = if (h == -1) h else dpToPx(context, h)
        val parent = targetView as ViewGroup
        // Margins stay in dp here and are converted inside the per-layout helpers.
        val layoutParams = createMarginLayoutParams(parent, child, dpW, dpH, left, top, right, bottom)
        parent.addView(child, layoutParams)
        RLog.info(TAG, "addViewRelative success layoutParams type: ${layoutParams.javaClass}")
        return child.id
    }

    // ReadableMap convenience overload — all margin fields are optional.
    fun addViewRelativeFromMap(root: View, containerId: Int, child: View, layout: ReadableMap): Int {
        return try {
            // The map's marginStart/marginEnd feed the left/right parameters. A missing w or h
            // becomes 0, which gives a zero-sized view rather than wrap or match.
            val left = if (layout.hasKey("marginStart")) layout.getInt("marginStart") else null
            val top = if (layout.hasKey("marginTop")) layout.getInt("marginTop") else null
            val right = if (layout.hasKey("marginEnd")) layout.getInt("marginEnd") else null
            val bottom = if (layout.hasKey("marginBottom")) layout.getInt("marginBottom") else null
            addViewRelative(
                root, containerId, child,
                if (layout.hasKey("w")) layout.getInt("w") else 0,
                if (layout.hasKey("h")) layout.getInt("h") else 0,
                left, top, right, bottom
            )
        } catch (e: Exception) {
            RLog.error(TAG,"addViewRelative err: ${e.message}")
            -1
        }
    }
}
