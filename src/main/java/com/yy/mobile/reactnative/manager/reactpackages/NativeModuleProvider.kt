package com.yy.mobile.reactnative.manager.reactpackages

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * getName() is the lookup key in the packages, so names should be unique within one package.
 */
interface NativeModuleProvider {
    /**
     * The context may be null because packages pass on whatever they receive. Each call builds a
     * new module, and the packages never cache it.
     */
    fun createNativeModule(reactContext: ReactApplicationContext?): NativeModule

    /**
     * Name of the module that is exported to JS.
     */
    fun getName(): String

    /**
     * Return a class for the module created by the provider.
     */
    fun getModuleClass(): Class<out NativeModule?>

    /**
     * Indicates that this module should be created and initialized immediately during
     * [ReactApplicationContext] initialization instead of doing this lazily.
     */
    fun needsEagerInit(): Boolean = false

    /**
     * Return true if the module can override an existing module with the same name
     */
    fun canOverrideExistingModule(): Boolean = false

    /**
     * Return true if the module exports constants to JS
     */
    fun hasConstants(): Boolean = false

    /**
     * Return true if the module is a TurboModule
     */
    fun isTurboModule(): Boolean = false

    /**
     * Return true if the module is a C++ module
     */
    fun isCxxModule(): Boolean = false
}
