/*
 * Registers the media player with React Native. It supplies one native module, MediaPlayerService,
 * which is built from the React context when requested. It also supplies one view manager,
 * MediaPlayerViewManager, under the key RTNMediaPlayer.
 */
package com.yy.mobile.mediaplayer

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.ViewManagerProvider
import com.yy.mobile.reactnative.manager.reactpackages.YYTurboReactPackage

class MediaPlayerReactPackage : YYTurboReactPackage() {
    override fun createInnerNativeModules(): List<NativeModuleProvider> = listOf(
        object : NativeModuleProvider {
            // The context is force-unwrapped, so a null context throws here rather than building
            // the module.
            override fun createNativeModule(reactContext: ReactApplicationContext?) =
                MediaPlayerService(reactContext!!)

            override fun getModuleClass(): Class<out NativeModule> {
                return MediaPlayerService::class.java
            }

            override fun getName() = "MediaPlayerService"

        }
    )

    override fun createViewManagers(): Map<String, ViewManagerProvider> = mapOf(
        "RTNMediaPlayer" to object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext) =
                MediaPlayerViewManager(context)
        }
    )

}
