/*
 * Exposes a fragment-like host's lifecycle and optional LiveData streams for its visible and
 * hidden state.
 */
package com.yy.mobile.reactnative.ui.view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData

interface IFragment {
    fun getVisibleState(): LiveData<Boolean>? = null

    fun getHiddenState(): LiveData<Boolean>? = null

    val lifecycle: Lifecycle?
}
