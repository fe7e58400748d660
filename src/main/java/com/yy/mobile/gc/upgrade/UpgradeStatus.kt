/*
 * Holds process-wide upgrade state in a singleton: whether an upgrade is running, whether the
 * popup is showing, and a force-update flag exposed as read-only LiveData.
 */
package com.yy.mobile.gc.upgrade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.yy.mobile.util.log.MLog

object UpgradeStatus {

    private const val tag = "UpgradeStatus"

    var isUpgrading = false
        set(value) {
            MLog.logInfo(tag, "setIsUpgrading: $value")
            field = value
        }
    private var popupShowing = false
    private var forceUpdateData = MutableLiveData(false)
    val forceUpdateLiveData: LiveData<Boolean> = forceUpdateData

    fun isPopupShowing(): Boolean {
        return popupShowing
    }

    fun setPopupShowing(showing: Boolean) {
        popupShowing = showing
    }

    fun setForceUpdate(needForceUpdate: Boolean) {
        // This is a LiveData value assignment, so it must be called on the main thread.
        forceUpdateData.value = needForceUpdate
    }

}
