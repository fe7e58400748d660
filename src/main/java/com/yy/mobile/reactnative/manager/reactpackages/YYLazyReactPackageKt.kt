/*
 * Turns a NativeModuleProvider's name, class name and flags into the ReactModuleInfo both YY
 * packages report from getReactModuleInfoProvider.
 */
package com.yy.mobile.reactnative.manager.reactpackages

import com.facebook.react.module.model.ReactModuleInfo

internal fun NativeModuleProvider.toReactModuleInfo(): ReactModuleInfo {
    return ReactModuleInfo(
        getName(),
        getModuleClass().name,
        canOverrideExistingModule(),
        needsEagerInit(),
        hasConstants(),
        isCxxModule(),
        isTurboModule()
    )
}
