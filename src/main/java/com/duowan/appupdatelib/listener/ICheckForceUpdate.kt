/*
 * Receives the answer of a forced-update check; IUpdateChecker.checkIsForceUpdate takes one.
 */
package com.duowan.appupdatelib.listener

interface ICheckForceUpdate {
    fun onForceUpdateChecked(isForceUpdate: Boolean)
}
