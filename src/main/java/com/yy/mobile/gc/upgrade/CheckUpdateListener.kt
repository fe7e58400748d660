/*
 * Callback that checkForUpdate passes on and that is notified when an update check runs.
 */
package com.yy.mobile.gc.upgrade

interface CheckUpdateListener {

    /**
     * 检查更新时回调
     */
    fun onCheckUpdate()
}
