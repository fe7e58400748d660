/*
 * Builds overlay state views (an error page, a progress view, or any layout or view) on top of an
 * Activity's content area, a Fragment's root view, or any ViewGroup, and removes them again. Every
 * entry path ends in attachViewToContainer, which tags the overlay with the id R.id.q. It then
 * removes any earlier view carrying that id, so each container holds at most one overlay. The
 * remove functions find that same id to take it down. Theming is applied after attaching, by
 * looking up fixed child ids in the inflated layout.
 */
package com.yy.mobile.reactnative.ui

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.yy.mobile.reactnative.extends_.setIndeterminateDrawableByTheme
import com.yy.mobile.reactnative.extends_.setTextColorResByTheme
import com.yy.mobile.reactnative.ui.progress.ProgressBarAnimation
import com.yy.react_native.R

/**
 * activity inflate 一个layout
 */
fun Activity.inflateInActivity(
    @LayoutRes layoutId: Int,
    @IdRes decorViewId: Int? = null,
    topMargin: Int = (44 * Resources.getSystem().displayMetrics.density).toInt(),
    bottomMargin: Int = 0,
    themeColor: Int? = null
) :View? {
    // The content container is used because no decorViewId is passed on this path; a default
    // topMargin of 44 * density truncates to px, so density 2.75 gives 121.
    val parent = findContentContainer()
    if (parent == null) {
        return null
    }
    // Inflating against the parent without attaching gives the root layout params generated by
    // that parent, which attachViewToContainer can then reuse while it controls the actual add.
    val view = LayoutInflater.from(this).inflate(layoutId, parent, false) ?: return null
    return addViewToActivity(view, decorViewId, topMargin, bottomMargin, themeColor)
}

/**
 * activity 加一个view
 */
fun Activity.addViewToActivity(
    view: View,
    @IdRes decorViewId: Int? = null,
    topMargin: Int = (44 * Resources.getSystem().displayMetrics.density).toInt(),
    bottomMargin: Int = 0,
    themeColor: Int? = null
) :View? {
    // A given decorViewId wins; if it is missing or not a ViewGroup the call returns null rather
    // than falling back to the content container.
    val container = if (decorViewId != null) findViewById<View>(decorViewId) as? ViewGroup else findContentContainer()
    if (container == null) {
        return null
    }
    return attachViewToContainer(container, view, topMargin, bottomMargin, themeColor)
}

/**
 * view inflate 一个布局
 */
fun inflateIntoContainer(
    container: View?,
    @LayoutRes layoutId: Int,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    themeColor: Int? = null
): View? {
    // A null or non-group container makes the call a no-op that returns null.
    if (container !is ViewGroup) {
        return null
    }

    val view = LayoutInflater.from(container.context).inflate(layoutId, container, false) ?: return null
    return attachViewToContainer(container, view, topMargin, bottomMargin, themeColor)
}

/**
 * view 加一个view
 */
fun attachViewToContainer(
    container: View?,
    view: View,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    themeColor: Int? = null
) :View? {
    if (container !is ViewGroup) {
        return null
    }

    // The lookup searches the whole subtree, so the old overlay is removed from its real parent
    // even when it sits deeper than the container itself.
    val existingChild = container.findViewById<View>(R.id.q)
    if (existingChild != null) {
        existingChild.animation?.cancel()
        (existingChild.parent as? ViewGroup)?.removeView(existingChild)
    }

    (view.parent as? ViewGroup)?.removeView(view)

    // Params from inflation are kept when they are MarginLayoutParams, which keeps any extra
    // fields their subclass carries; otherwise the view fills the container.
    val layoutParams = if (view.layoutParams is ViewGroup.MarginLayoutParams) {
        view.layoutParams as ViewGroup.MarginLayoutParams
    } else {
        ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
    // Margins are always overwritten, so a reused view loses earlier margins unless the caller
    // passes them again.
    layoutParams.topMargin = topMargin
    layoutParams.bottomMargin = bottomMargin

    // This id is the marker that later removeStateView calls and the next attach look for.
    view.id = R.id.q
    container.addView(view, layoutParams)
    // swallow clicks so they don't reach the views underneath
    view.setOnClickListener { }

    // Without a theme color the layout's own background is left as is.
    themeColor?.let {
        view.setBackgroundColor(it)
    }
    return view
}

/**
 * fragment inflate 一个布局
 */
fun Fragment.inflateIntoFragment(
    @LayoutRes layoutId: Int,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    decorView: View? = null,
    themeColor: Int? = null
): View? {

    // An explicit decorView takes priority; with neither it nor a fragment view present, nothing
    // is inflated.
    val container =
        decorView as? ViewGroup ?: view as? ViewGroup ?: return null
    return inflateIntoContainer(container, layoutId, topMargin, bottomMargin, themeColor)
}

/**
 * fragment 加一个view
 */
fun Fragment.attachViewToFragment(
    view: View,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    decorView: View? = null,
    themeColor: Int? = null
):View? {
    val container =
        decorView as? ViewGroup ?: this.view as? ViewGroup ?: return null
    return attachViewToContainer(container, view, topMargin, bottomMargin, themeColor)
}

/**
 * 状态页吞掉点击，不传给下面的 view
 */
fun ignoreView(view: View) {
}

private fun Activity.findContentContainer(): ViewGroup? {
    return findViewById<View>(android.R.id.content) as? ViewGroup
}

fun Activity.removeStateFromActivity() {
    // Searching from the window's decor view also finds overlays added under a custom decorViewId
    // inside this window.
    val decorView = window?.decorView
    removeStateView(decorView)
}

fun removeStateView(container: View?) {
    // Only the first view with the marker id is removed, which is enough because attaching keeps
    // one per container.
    val existingChild = container?.findViewById<View>(R.id.q) ?: return
    existingChild.animation?.cancel()
    (existingChild.parent as? ViewGroup)?.removeView(existingChild)
}

fun Fragment.removeStateFromFragment() {
    val container = view
    removeStateView(container)
}


/**
 * The theme color goes to setTextColorResByTheme together with the two color resources d and c.
 */
private fun applyThemeToTitle(root: View?,themeColor: Int){
    root?.findViewById<TextView>(R.id.m)?.apply {
        setTextColorResByTheme(themeColor,R.color.d,R.color.c)
    }
}

/**
 * The lookups use ids o and n; a layout without them is simply left untouched.
 */
private fun applyThemeToLoading(root: View?,themeColor: Int){
    root?.apply {
        findViewById<TextView>(R.id.o)?.apply {
            setTextColorResByTheme(themeColor,R.color.q,R.color.p)
        }
        findViewById<ProgressBar>(R.id.n)?.apply {
            setIndeterminateDrawableByTheme(themeColor,R.drawable.k,R.drawable.j)
        }
    }
}

/**
 * 错误页activity
 */
fun Activity.showErrorInActivity(
    callback: View.OnClickListener? = null,
    topMargin: Int = (44 * Resources.getSystem().displayMetrics.density).toInt(),
    bottomMargin: Int = 0,
    themeColor: Int? = null,
    isHiddenError: Boolean = false
) {
    // Clearing first means the error page replaces whatever overlay the window already shows.
    removeStateFromActivity()
    inflateInActivity(R.layout.h, null, topMargin, bottomMargin, themeColor)
        ?.apply {
            themeColor?.let {
                applyThemeToTitle(this,it)
            }
            // isHiddenError toggles the view with id a between GONE and VISIBLE.
            findViewById<View>(R.id.a)?.visibility =
                if (isHiddenError) android.view.View.GONE else android.view.View.VISIBLE
            findViewById<View>(R.id.p)?.setOnClickListener {
                // The overlay is removed before the callback runs, so a new state view that the
                // callback shows is not removed right after, since it would share the marker id.
                this@showErrorInActivity.removeStateFromActivity()
                callback?.onClick(it)
            }
        }
}

/**
 * 错误页view
 */
fun showErrorInContainer(
    container: View?,
    callback: View.OnClickListener? = null,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    themeColor: Int? = null,
    isHiddenError: Boolean = false
) {
    if (container == null) {
        return
    }
    // No separate removal is needed here, because attaching already replaces any overlay in this
    // container.
    inflateIntoContainer(container, R.layout.h, topMargin, bottomMargin, themeColor)
        ?.apply {
            themeColor?.let {
                applyThemeToTitle(this,it)
            }
            findViewById<View>(R.id.a)?.visibility =
                if (isHiddenError)  View.GONE else android.view.View.VISIBLE
            findViewById<View>(R.id.p)?.setOnClickListener {
                // The same removal-then-callback order as the activity version keeps a state view
                // that the callback shows.
                removeStateView(container)
                callback?.onClick(it)
            }
        }
}

/**
 *  错误页面 fragment
 */
fun Fragment.showErrorInFragment(
    callback: View.OnClickListener? = null,
    decorView: View? = null,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    themeColor: Int? = null,
    isHiddenError: Boolean = false
) {
    val container =
        decorView as? ViewGroup ?: view as? ViewGroup ?: return
    // This clears the fragment's own view, while attaching clears the chosen container, so
    // overlays in both are removed.
    removeStateFromFragment()
    showErrorInContainer(container, callback, topMargin, bottomMargin, themeColor, isHiddenError)
}


/**
 * activity progressbar
 */
fun Activity.showProgressInActivity(
    duration: Long = 5000,
    @LayoutRes styleRes: Int = R.layout.i,
    topMargin: Int = (44 * Resources.getSystem().displayMetrics.density).toInt(),
    bottomMargin: Int = 0,
    themeColor: Int? = null
) {
    val progressBar = inflateInActivity(styleRes, null, topMargin, bottomMargin, themeColor)
    // Loading theming is tied to R.layout.i because the lookup ids belong to that layout; custom
    // styles get only the background color.
    if (styleRes == R.layout.i) {
        themeColor?.let {
            progressBar?.let { applyThemeToLoading(it,themeColor) }
        }
    }
    (progressBar as? ProgressBar)?.apply {
        // The animation runs only when the inflated root itself is a ProgressBar, and
        // ProgressBarAnimation is given 0 and 950 against a max of 1000.
        max = 1000
        val anim = ProgressBarAnimation(this, 0, 950)
        anim.duration = duration

        startAnimation(anim)
    }
}

/**
 * This wrapper fixes the style to R.layout.i, so the loading theme is always applied when a color
 * is given.
 */
fun Activity.showDefaultProgressInActivity(
    duration: Long = 5000,
    topMargin: Int = (44 * Resources.getSystem().displayMetrics.density).toInt(),
    bottomMargin: Int = 0,
    themeColor: Int? = null
) {
    showProgressInActivity(duration, R.layout.i, topMargin, bottomMargin, themeColor)
}

/**
 * view progressbar
 */
fun showProgressInContainer(
    container: View?,
    duration: Long = 5000,
    @LayoutRes styleRes: Int = R.layout.i,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    themeColor: Int? = null
) {
    // A null container skips the whole call, including theming and animation.
    if (container == null) {
        return
    }
    val progressBar =
        inflateIntoContainer(container, styleRes, topMargin, bottomMargin, themeColor)

    // As in the activity variant, the child recoloring happens only for the default style.
    if (styleRes == R.layout.i) {
        themeColor?.let {
            progressBar?.let { applyThemeToLoading(it,themeColor) }
        }
    }

    (progressBar as? ProgressBar)?.apply {
        // The same 0 to 950 range over a max of 1000 is used here, run over duration milliseconds,
        // 5000 by default.
        max = 1000
        val anim = ProgressBarAnimation(this, 0, 950)
        anim.duration = duration

        startAnimation(anim)
    }
}

/**
 * fragment progressbar
 */
fun Fragment.showProgressInFragment(
    duration: Long = 5000,
    @LayoutRes styleRes: Int = R.layout.i,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    decorView: View? = null,
    themeColor: Int? = null
) {
    // The container is chosen as in inflateIntoFragment, but this path does not clear the fragment
    // view first.
    val container =
        decorView as? ViewGroup ?: view as? ViewGroup ?: return
    showProgressInContainer(container, duration, styleRes, topMargin, bottomMargin, themeColor)

}

/**
 * This wrapper pins the style to R.layout.i and passes decorView through unchanged.
 */
fun Fragment.showDefaultProgressInFragment(
    duration: Long = 5000,
    topMargin: Int = 0,
    bottomMargin: Int = 0,
    decorView: View? = null,
    themeColor: Int? = null
) {
    showProgressInFragment(duration, R.layout.i, topMargin, bottomMargin, decorView, themeColor)
}
