/*
 * This React package lazily exposes one native module, built by RnToNativeModuleProvider, through
 * the createInnerNativeModules hook of YYLazyReactPackage.
 */
package com.yy.dorlania.preview.rnpackage

import com.duowan.companion.reactnative.rntonative.RnToNativeModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.YYLazyReactPackage

class RnToNativePackage: YYLazyReactPackage() {
    override fun createInnerNativeModules(): List<NativeModuleProvider> {
        return listOf(
            RnToNativeModuleProvider(),
        )
    }
}
