/*
 * Registers the beauty formula TurboModule with the React Native host. It builds
 * RnBeautyFormulaService, reports the spec class and the name the module is looked up by, and
 * marks the module for the new architecture.
 */
package com.duowan.companion.reactnative.beautyformula

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeBeautyFormulaServiceSpec

class RnBeautyFormulaModuleProvider : NativeModuleProvider{
    override fun createNativeModule(reactContext: ReactApplicationContext?): NativeModule {
        // A null context throws here instead of producing a module.
        return RnBeautyFormulaService(reactContext!!)
    }

    override fun getModuleClass(): Class<out NativeModule> {
        return NativeBeautyFormulaServiceSpec::class.java
    }

    override fun getName(): String {
        return "BeautyFormulaService"
    }

    override fun isTurboModule(): Boolean {
        return true
    }
}
