package com.yy.mobile.reactnative.rnbridge.viewmonitor

import android.view.View

/**
 * desc   : RN 监听
 */
interface IRnTabWidget {
    /**
     * 获取当前tab id.
     */
    fun getCurrentTabId():String

    /**
     * 根据 index 获取 TAB view.
     *
     * @param position
     * @return tabview
     */
    fun getTabViewAt(position: Int): View?

    /**
     *  @param listener
     * @return true-succes, false- fail
     */
    fun removeTabChangedListener(listener: IRnTabChangedListener): Boolean

    /**
     * @param listener
     * @return true-succes, false- fail
     */
    fun addTabChangedListener(listener: IRnTabChangedListener): Boolean

    /**
     * The tab id selected initially. AbstractRnTabWidget returns an empty string and a tab count
     * of zero when a subclass does not override these.
     */
    fun getDefaultTabId(): String

    /**
     * @return Tab Count
     */
    fun getTabCount(): Int

    /**
     * @param tabId
     * @return View
     */
    fun getTabViewById(tabId: String): View?

    interface IRnTabChangedListener {
        /**
         * @param position
         * @param tabId
         * @param extra
         */
        fun onTabChanged(position: Int, tabId: String, extra: String)
    }
}
