/*
 * Reads the activity's default ViewModel factory on each invoke, letting callers pass it as a
 * deferred factory producer.
 */
package com.dorlania.rtc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

/** ViewModel 工厂提供者。 */
class RtcVideoActivityViewModelFactoryProvider(
    private val activity: FragmentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
