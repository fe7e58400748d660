/*
 * Shows tip views (plain text, colored banner, placeholder, refresh-on-error) over an Activity's
 * content or inside a Fragment's root view. Each show function inflates a layout through
 * inflateActivityLayout or inflateFragmentLayout, which hands it to the matching attach function.
 * The attach functions give the tip the fixed id R.id.J and replace any earlier view found by that
 * id, and the remove functions also find the tip by that id. Callers then fill in text or wire the
 * refresh click on the view that comes back.
 */
package com.yy.luoxi.framework.app

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.duowan.companion.base.R
import com.yy.mobile.config.BasicConfig

/**
 * 展示文字提示
 */
fun Activity.showActivityText(
    message: String,
    topMargin: Int = (44 * (BasicConfig.getInstance()?.appContext?.resources
        ?: Resources.getSystem()).displayMetrics.density).toInt(),
    bottomMargin: Int = 0
) {
    // The default topMargin is 44 scaled by screen density, so at density 3.0 it is 132 px. If
    // inflation fails or the inflated root is not a TextView, no text is set, but the view may
    // already be attached.
    val view = inflateActivityLayout(R.layout.q, null, topMargin, bottomMargin)
    if (view !is TextView) return
    view.text = message
}


/**
 * 展示文字提示
 */
fun Fragment.showFragmentText(
    message: String,
    topMargin: Int = 0,
    bottomMargin: Int = 0
) {
    // Fragment tips default to no top margin, unlike the Activity versions.
    val view =
        inflateFragmentLayout(R.layout.q, topMargin = topMargin, bottomMargin = bottomMargin)
    if (view !is TextView) return
    view.text = message
}


/**
 * 展示带背景色的文字提示
 */
fun Activity.showActivityBanner(
    text: String,
    @ColorInt backGround: Int = Color.WHITE,
    @IdRes containerId: Int? = null,
    topMargin: Int = (44 * (BasicConfig.getInstance()?.appContext?.resources
        ?: Resources.getSystem()).displayMetrics.density).toInt(),
    bottomMargin: Int = 0
) {
    val layout =
        inflateActivityLayout(R.layout.n, containerId, topMargin, bottomMargin) ?: return
    // The color is applied to the whole banner root. The text goes on its child R.id.H and is
    // skipped if that child is missing.
    layout.setBackgroundColor(backGround)
    val view = layout.findViewById<TextView>(R.id.H)
    view?.run {
        this.text = text
    }
}


/**
 * 展示文字提示
 */
fun Fragment.showFragmentBanner(
    text: String,
    @ColorInt backGround: Int = Color.WHITE,
    topMargin: Int = (44 * (BasicConfig.getInstance()?.appContext?.resources
        ?: Resources.getSystem()).displayMetrics.density).toInt(),
    bottomMargin: Int = 0
) {
    // Unlike the other Fragment functions, this one defaults topMargin to 44 density-scaled
    // pixels.
    val layout =
        inflateFragmentLayout(R.layout.n, topMargin = topMargin, bottomMargin = bottomMargin)
            ?: return
    layout.setBackgroundColor(backGround)
    val view = layout.findViewById<TextView>(R.id.H)
    view?.run {
        this.text = text
    }
}


/**
 * 展示待接入效果
 */
fun Activity.showActivityPlaceholder(
    topMargin: Int = (44 * (BasicConfig.getInstance()?.appContext?.resources
        ?: Resources.getSystem()).displayMetrics.density).toInt(),
    bottomMargin: Int = 0
) {
    // The returned view is ignored because the placeholder layout needs no data.
    inflateActivityLayout(R.layout.o, null, topMargin, bottomMargin)
}


/**
 * 展示待接入效果
 */
fun Fragment.showFragmentPlaceholder(
    topMargin: Int = 0,
    bottomMargin: Int = 0
) {
    inflateFragmentLayout(R.layout.o, topMargin = topMargin, bottomMargin = bottomMargin)
}


fun Fragment.showFragmentMessage(
    message: String,
    topMargin: Int = 0,
    bottomMargin: Int = 0
) {
    // Works the same way as showFragmentText: it inflates layout q and sets the text only when the
    // root is a TextView.
    val view =
        inflateFragmentLayout(R.layout.q, topMargin = topMargin, bottomMargin = bottomMargin)
    if (view !is TextView) return
    view.text = message
}


/**
 * 展示网络错误提示，点击刷新时移除提示并回调
 */
fun Activity.showActivityRefreshError(
    refreshClickListener: View.OnClickListener? = null,
    topMargin: Int = (44 * (BasicConfig.getInstance()?.appContext?.resources
        ?: Resources.getSystem()).displayMetrics.density).toInt(),
    bottomMargin: Int = 0
) {
    val layout = inflateActivityLayout(
        R.layout.p,
        null,
        topMargin,
        bottomMargin
    ) ?: return
    // The tip is removed before the caller's listener runs, and the listener still receives the
    // clicked view. If the layout has no R.id.I view, no click is wired.
    layout.findViewById<View>(R.id.I)
        ?.setOnClickListener {
            removeActivityTip()
            refreshClickListener?.onClick(it)
        }
}


/**
 * 展示网络错误提示，点击刷新时移除提示并回调
 */
fun Fragment.showFragmentRefreshError(
    refreshClickListener: View.OnClickListener? = null,
    topMargin: Int = 0,
    bottomMargin: Int = 0
) {
    val layout = inflateFragmentLayout(
        R.layout.p,
        topMargin = topMargin,
        bottomMargin = bottomMargin
    ) ?: return
    layout.findViewById<View>(R.id.I)
        ?.setOnClickListener {
            // Only a tip inside this fragment's root view is removed.
            removeFragmentTip()
            refreshClickListener?.onClick(it)
        }
}


/**
 * 解析Activity提示布局，并添加到DecordView之上
 */
fun Activity.inflateActivityLayout(
    @LayoutRes layoutRes: Int,
    @IdRes containerId: Int? = null,
    topMargin: Int = (44 * (BasicConfig.getInstance()?.appContext?.resources
        ?: Resources.getSystem()).displayMetrics.density).toInt(),
    bottomMargin: Int = 0
): View? {
    // The inflation parent is always the first child of android.R.id.content, even when a
    // containerId is passed. If that child is not a ViewGroup, this returns null before the
    // container is looked up. The parent only supplies layout params because attachToRoot is
    // false.
    val content = findViewById<View>(android.R.id.content) as? ViewGroup
    val decordView = content?.getChildAt(0) as? ViewGroup
        ?: return null
    val view = LayoutInflater.from(this).inflate(layoutRes, decordView, false)
        ?: return null
    return attachActivityView(view, containerId, topMargin, bottomMargin)
}


/**
 * 将提示View添加到DecordView之上
 */
fun Activity.attachActivityView(
    view: View,
    @IdRes containerId: Int? = null,
    topMargin: Int = (44 * (BasicConfig.getInstance()?.appContext?.resources
        ?: Resources.getSystem()).displayMetrics.density).toInt(),
    bottomMargin: Int = 0
): View? {
    // With no containerId, the tip goes over the first child of the content frame. Otherwise the
    // id must name a ViewGroup, or nothing is attached and null is returned.
    val decordView = if (containerId == null) {
        (findViewById<View>(android.R.id.content) as? ViewGroup)
            ?.getChildAt(0) as? ViewGroup
    } else {
        findViewById<View>(containerId) as? ViewGroup
    } ?: return null
    // An earlier tip is searched for across the whole Activity, not just the chosen container, and
    // is detached so the new tip replaces it.
    findViewById<View>(R.id.J)
        ?.run { (parent as? ViewGroup)?.removeView(this) }
    (view.parent as? ViewGroup)?.removeView(view)
    // Layout params from the inflated layout are kept when they support margins. Otherwise the tip
    // fills its parent in both directions, since -1 is MATCH_PARENT.
    val lp = (view.layoutParams as? ViewGroup.MarginLayoutParams)
        ?: ViewGroup.MarginLayoutParams(-1, -1)
    lp.topMargin = topMargin
    lp.bottomMargin = bottomMargin
    // Setting R.id.J is what lets the remove functions and the next attach find this view.
    view.id = R.id.J
    decordView.addView(view, lp)
    // 空点击监听，拦截提示区域的点击事件
    view.setOnClickListener { }
    return view
}


fun Activity.removeActivityTip() {
    findViewById<View>(R.id.J)
        ?.run { (parent as? ViewGroup)?.removeView(this) }
}



/**
 * 解析Fragment提示布局，并添加到RootView中
 */
fun Fragment.inflateFragmentLayout(
    @LayoutRes layoutRes: Int,
    topMargin: Int = 0,
    bottomMargin: Int = 0
): View? {
    // Returns null while the fragment has no root view, for example before onCreateView or after
    // its view is destroyed, or when the root is not a ViewGroup.
    val rootView = view as? ViewGroup ?: return null
    // This local view shadows Fragment.view, which is why attachFragmentView reads this.view.
    val view = LayoutInflater.from(context).inflate(layoutRes, rootView, false)
        ?: return null
    return attachFragmentView(view, topMargin, bottomMargin)
}


/**
 * 将提示View添加到RootView中
 */
fun Fragment.attachFragmentView(
    view: View,
    topMargin: Int = 0,
    bottomMargin: Int = 0
): View? {
    val rootView = this.view as? ViewGroup ?: return null
    // Here the old tip is searched for only inside this fragment's root view.
    rootView.findViewById<View>(R.id.J)
        ?.run { (parent as? ViewGroup)?.removeView(this) }
    (view.parent as? ViewGroup)?.removeView(view)
    val lp = (view.layoutParams as? ViewGroup.MarginLayoutParams)
        ?: ViewGroup.MarginLayoutParams(-1, -1)
    lp.topMargin = topMargin
    lp.bottomMargin = bottomMargin
    view.id = R.id.J
    rootView.addView(view, lp)
    // 空点击监听，拦截提示区域的点击事件
    view.setOnClickListener { }
    return view
}


fun Fragment.removeFragmentTip() {
    view?.findViewById<View>(R.id.J)
        ?.run { (parent as? ViewGroup)?.removeView(this) }
}
