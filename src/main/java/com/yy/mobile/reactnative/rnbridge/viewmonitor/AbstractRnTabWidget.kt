/*
 * Supplies default answers for IRnTabWidget so a subclass only has to provide getCurrentTabId plus
 * whatever it overrides: no tab views, zero tabs and an empty default id. Listeners are kept in a
 * plain list, and add and remove always return true, whether or not the list changed.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import android.view.View
import com.yy.mobile.reactnative.utils.RLog

/**
 * desc   : 基类
 */
abstract class AbstractRnTabWidget : IRnTabWidget {
    companion object {
        private const val TAG = "AbstractRnTabWidget"
    }

    /**
     * Duplicates are allowed here, and remove drops only the first matching entry.
     */
    private val tabChangedListeners: MutableList<IRnTabWidget.IRnTabChangedListener> =
        ArrayList()

    override fun getTabViewAt(position: Int): View? {
        return null
    }

    override fun removeTabChangedListener(listener: IRnTabWidget.IRnTabChangedListener): Boolean {
        tabChangedListeners.remove(listener)
        return true
    }

    override fun addTabChangedListener(listener: IRnTabWidget.IRnTabChangedListener): Boolean {
        tabChangedListeners.add(listener)
        return true
    }

    override fun getDefaultTabId(): String {
        return ""
    }

    override fun getTabCount(): Int {
        return 0
    }

    override fun getTabViewById(tabId: String): View? {
        return null
    }

    fun notifyTabChanged(position: Int, tabId: String) {
        RLog.info(TAG, "onTabChanged position: $position, tabId: $tabId")
    }
}
