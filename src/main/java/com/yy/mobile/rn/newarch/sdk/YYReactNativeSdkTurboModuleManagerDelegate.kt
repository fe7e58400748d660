/*
 * Supplies a TurboModule manager delegate whose initHybrid is a native method, so a matching C++
 * library must be loaded before the delegate is used. The Builder's private constructor path is
 * the only way to create it. maybeLoadOtherSoLibraries loads the codegen library, with a flag
 * shared by every instance so that later calls skip the load.
 */
package com.yy.mobile.rn.newarch.sdk

import com.facebook.jni.HybridData
import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader

/**
 * Class responsible to load the TurboModules. This class has native methods and needs a
 * corresponding C++ implementation to work correctly.
 */
class YYReactNativeSdkTurboModuleManagerDelegate
private constructor(
    reactApplicationContext: ReactApplicationContext?,
    packages: List<ReactPackage?>?
) : ReactPackageTurboModuleManagerDelegate(reactApplicationContext, packages) {
    class Builder : ReactPackageTurboModuleManagerDelegate.Builder() {
        /**
         * Starts with one entry; addSoName and addSoNames append to it and keep duplicates.
         */
        private val soNames = mutableListOf("reactNativeSdk")

        override fun build(
            reactApplicationContext: ReactApplicationContext?,
            packages: List<ReactPackage?>?
        ): ReactPackageTurboModuleManagerDelegate {
            return YYReactNativeSdkTurboModuleManagerDelegate(reactApplicationContext, packages)
        }

        /**
         * Returns the same builder so calls can be chained.
         */
        fun addSoName(soName: String): Builder {
            soNames.add(soName)
            return this;
        }

        fun addSoNames(soList: MutableList<String>): Builder {
            soNames.addAll(soList)
            return this;
        }
    }

    @Synchronized
    public override fun maybeLoadOtherSoLibraries() {
        if (!soLibrariesLoaded) {
            // Load any other .so libraries this library depends on
            SoLoader.loadLibrary("react_codegen_ReactNativeSdkSpec")
            // The flag is set only after loadLibrary returns, so a load that throws leaves it
            // false and the next call tries again.
            soLibrariesLoaded = true
        }
    }

    public override external fun initHybrid(): HybridData?

    companion object {
        private const val TAG = "YYReactNativeSdkTurboModuleManagerDelegate"

        // Held in the companion, so every delegate instance sees the same value; volatile makes a
        // write by one thread visible to others.
        @Volatile
        private var soLibrariesLoaded = false
    }
}
