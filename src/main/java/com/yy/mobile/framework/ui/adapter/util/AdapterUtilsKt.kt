/*
 * Inflates a layout with this ViewGroup as its parent.
 */
@file:JvmName("AdapterUtilsKt")

package com.yy.mobile.framework.ui.adapter.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate2(@LayoutRes layoutResId: Int): View {
    // Passing false gives the child this parent's layout params without adding it, so the caller
    // decides when to attach it.
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
