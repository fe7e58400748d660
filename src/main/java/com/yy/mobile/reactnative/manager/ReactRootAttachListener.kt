/*
 * A listener whose one callback only writes an info log holding the common and business bundle ids
 * and versions, the module name and both raw callback arguments.
 */
package com.yy.mobile.reactnative.manager

import com.facebook.react.ReactRootView
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.utils.RLog

/**
 * The three fields are read only to build the log text, and this listener changes no state.
 */
internal class ReactRootAttachListener(
    private val commonBundle: BundleConfig,
    private val bizBundle: BundleConfig,
    private val moduleName: String
) : ReactRootView.ReactRootViewEventListener {
    override fun a(rootView: ReactRootView?, p1: String?, p2: Int) {
        RLog.info(
            "YYRn-YYReactInstanceManager",
            "createCommonReactInstanceManager " + "onAttachedToReactInstance " +
                    "commonId:${commonBundle.id}, commonVersion:${commonBundle.bundleVersion}, " +
                    "bizId:${bizBundle.id}, bizVersion:${bizBundle.bundleVersion}," +
                    "moduleName: $moduleName" +
                    ",p1:${p1}, p2:${p2}"
        )
    }
}
