/*
 * Factory object that builds a new UidStateObserver on each call.
 */
package com.yy.mobile.reactnative.bundlemanager

import androidx.lifecycle.Observer

internal object UidStateObserverFactory : () -> Observer<Long> {
    override fun invoke() = UidStateObserver()
}
