/*
 * The two-step lifecycle contract that upgrade strategies inherit.
 */
package com.yy.mobile.gc.upgrade

interface UpgradeLifeCycle {
    fun onCreate()
    fun onDestroy()
}
