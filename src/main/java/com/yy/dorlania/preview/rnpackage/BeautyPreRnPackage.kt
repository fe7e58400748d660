/*
 * This React package lazily exposes a single native module, created by
 * RnBeautyPreRnModuleProvider, through the createInnerNativeModules hook of YYLazyReactPackage.
 */
package com.yy.dorlania.preview.rnpackage

import com.duowan.companion.reactnative.beautyprern.RnBeautyPreRnModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.YYLazyReactPackage

class BeautyPreRnPackage: YYLazyReactPackage() {

    override fun createInnerNativeModules(): List<NativeModuleProvider> {
        return listOf(
            RnBeautyPreRnModuleProvider(),
        )
    }
}
