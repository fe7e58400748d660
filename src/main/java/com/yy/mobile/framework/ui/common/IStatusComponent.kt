/*
 * Declares the status views a screen can switch between, plus the listener used for retry clicks.
 */
package com.yy.mobile.framework.ui.common

import android.view.View

/**
 * 状态 View 的操作接口
 */
interface IStatusComponent {

    val loadListener: View.OnClickListener?

    fun showLoading()

    fun showNoData()

    fun showNetworkErr()

    fun showReload()

    fun hideStatus()
}
