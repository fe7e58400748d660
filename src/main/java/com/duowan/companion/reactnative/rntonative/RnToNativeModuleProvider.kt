/*
 * Tells React Native how to create the RnToNativeService module. It is exposed to JavaScript under
 * the name RnToNativeService, registered as a TurboModule against the generated spec class, and
 * built from the React context.
 */
package com.duowan.companion.reactnative.rntonative

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeRnToNativeServiceSpec

class RnToNativeModuleProvider : NativeModuleProvider {

    override fun getModuleClass(): Class<out NativeModule?> {
        return NativeRnToNativeServiceSpec::class.java
    }

    override fun getName(): String {
        return "RnToNativeService"
    }

    override fun isTurboModule(): Boolean {
        return true
    }

    override fun createNativeModule(reactContext: ReactApplicationContext?): NativeModule {
        // A null context throws here.
        return RnToNativeService(reactContext!!)
    }

}
