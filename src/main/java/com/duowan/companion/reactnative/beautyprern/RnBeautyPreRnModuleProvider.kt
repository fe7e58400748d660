/*
 * Registers the beauty preview TurboModule with the React Native host. It creates
 * RnBeautyPreRnService, reports its spec class and lookup name, and marks the module for the new
 * architecture.
 */
package com.duowan.companion.reactnative.beautyprern

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeBeautyPreRnServiceSpec

class RnBeautyPreRnModuleProvider : NativeModuleProvider {
    override fun createNativeModule(reactContext: ReactApplicationContext?): NativeModule {
        // A null context throws here instead of producing a module.
        return RnBeautyPreRnService(reactContext!!)
    }

    override fun getModuleClass(): Class<out NativeModule> {
        return NativeBeautyPreRnServiceSpec::class.java
    }

    override fun getName(): String {
        return "BeautyPreRnService"
    }

    override fun isTurboModule(): Boolean {
        return true
    }
}
