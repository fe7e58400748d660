/*
 * Returns the activity's ViewModelStore on each invoke, deferring the lookup until the function is
 * called.
 */
package com.dorlania.rtc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelStore

/** ViewModelStore 提供者。 */
class RtcVideoActivityViewModelStoreProvider(
    private val activity: FragmentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
