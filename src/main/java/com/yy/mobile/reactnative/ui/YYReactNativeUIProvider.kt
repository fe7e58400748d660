/*
 * Pushes new app properties to the wrapped host's root view when the host is an IReactNativeView.
 */
package com.yy.mobile.reactnative.ui

import android.os.Bundle

class YYReactNativeUIProvider<T : Any>(val origin: T) {

    fun updateProperties(properties: Bundle?) {
        val viewHost = origin as? IReactNativeView
        viewHost?.getYYReactRootView()?.setAppProperties(properties)
    }

}
