/*
 * This React package lazily exposes a single native module, built by
 * RnBeautyFormulaModuleProvider, through the createInnerNativeModules hook of YYLazyReactPackage.
 */
package com.yy.dorlania.preview.rnpackage

import com.duowan.companion.reactnative.beautyformula.RnBeautyFormulaModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.YYLazyReactPackage

class BeautyFormulaPackage: YYLazyReactPackage() {

    override fun createInnerNativeModules(): List<NativeModuleProvider> {
        return listOf(
            RnBeautyFormulaModuleProvider()
        )
    }
}
