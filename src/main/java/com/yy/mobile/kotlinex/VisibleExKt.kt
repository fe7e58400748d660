/*
 * Sets a view's visibility and returns the same view, typed as the caller's subtype, so calls can
 * be chained. The conditional setters use whenTrue, which yields null unless the flag is exactly
 * true, and the elvis branch then applies the opposite state.
 */
package com.yy.mobile.kotlinex

import android.view.View

/**
 * 便利函数，设置当前View的visibility的状态
 */
@VisibleEx
fun <T : View> T.setGone(): T {
    this.visibility = View.GONE
    return this
}

/**
 * 便利函数，设置当前View的visibility的状态
 */
@VisibleEx
fun <T : View> T.setInvisible(): T {
    this.visibility = View.INVISIBLE
    return this
}

/**
 * 便利函数，设置当前View的visibility的状态
 */
@VisibleEx
fun <T : View> T.setVisible(): T {
    this.visibility = View.VISIBLE
    return this
}

/**
 * 便利函数，设置当前View的visibility的状态
 *
 * [visible] 为true设置为View.VISIBLE，否则设置为View.GONE
 */
@VisibleEx
fun <T : View> T.visibleIf(visible: Boolean?): T {
    // A null flag counts as false, so visibleIf(null) makes the view GONE.
    return visible.whenTrue {
        this.visibility = View.VISIBLE
        this
    } ?: run {
        this.visibility = View.GONE
        this
    }
}

/**
 * 便利函数，设置当前View的visibility的状态
 *
 * [invisible] 为true设置为View.INVISIBLE,否则设置为View.VISIBLE
 */
@VisibleEx
fun <T : View> T.invisibleIf(invisible: Boolean?): T {
    // invisibleIf(null) leaves the view VISIBLE.
    return invisible.whenTrue {
        this.visibility = View.INVISIBLE
        this
    } ?: run {
        this.visibility = View.VISIBLE
        this
    }
}

/**
 * 便利函数，设置当前View的visibility的状态
 *
 * [gone] 为true设置为View.GONE,否则设置为View.VISIBLE
 */
@VisibleEx
fun <T : View> T.goneIf(gone: Boolean?): T {
    return gone.whenTrue {
        this.visibility = View.GONE
        this
    } ?: run {
        this.visibility = View.VISIBLE
        this
    }
}
