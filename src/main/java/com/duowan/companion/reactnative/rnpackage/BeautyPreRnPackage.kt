/*
 * Bundles one native module provider, RnBeautyPreRnModuleProvider, into a YYLazyReactPackage so
 * React Native can register that module when this package is added.
 */
package com.duowan.companion.reactnative.rnpackage

import com.duowan.companion.reactnative.beautyprern.RnBeautyPreRnModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.YYLazyReactPackage

class BeautyPreRnPackage: YYLazyReactPackage() {
    override fun createInnerNativeModules(): List<NativeModuleProvider> {
        return listOf(RnBeautyPreRnModuleProvider())
    }
}
