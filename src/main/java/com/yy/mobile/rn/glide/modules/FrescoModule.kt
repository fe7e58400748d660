/*
 * A React Native module that links JavaScript-side cache clearing to Glide. When asked to clear
 * sensitive data, it empties Glide's disk cache and then its memory cache. On initialize it calls
 * Glide.get so that Glide's singleton is built before the first image request. The host lifecycle
 * callbacks do nothing.
 */
package com.yy.mobile.rn.glide.modules

import com.bumptech.glide.Glide
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.common.ModuleDataCleaner
import com.facebook.react.turbomodule.core.interfaces.TurboModule

@ReactModule(name = FrescoModule.NAME)
class FrescoModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener, TurboModule, ModuleDataCleaner.Cleanable {

    companion object {
        /**
         * Both the ReactModule annotation and getName use this one constant, so the registered
         * name and the reported name cannot differ.
         */
        const val NAME = "FrescoModule"
    }

    override fun clearSensitiveData() {
        Glide.get(reactApplicationContext).apply {
            clearDiskCache()
            clearMemory()
        }
    }

    override fun getName(): String = NAME

    override fun onHostResume() {
    }

    override fun onHostPause() {
    }

    override fun onHostDestroy() {
    }

    override fun initialize() {
        super.initialize()
        // The returned instance is discarded; the call matters only for its side effect of
        // creating Glide's singleton.
        Glide.get(reactApplicationContext)
    }
}
