/*
 * Registers two native modules and two view managers from the Glide-based image layer with React
 * Native. getReactModuleInfoProvider builds metadata from each module class's @ReactModule
 * annotation, and getModule later builds a module only when asked for it by name. View managers
 * can be made one at a time through createViewManager, using the names that getViewManagerNames
 * lists, or all at once through createViewManagers. Any module or view manager name that is not
 * matched below yields null.
 */
package com.yy.mobile.rn.image

import android.view.View
import com.facebook.react.TurboReactPackage
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.turbomodule.core.interfaces.TurboModule
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.yy.mobile.rn.glide.modules.FrescoModule
import com.yy.mobile.rn.glide.modules.ImageLoaderModule
import com.yy.mobile.rn.glide.view.ReactImageManager
import com.yy.mobile.rn.glide.view.textsupport.GlideBasedReactTextInlineImageViewManager

class ImageReactPackage : TurboReactPackage(), ViewManagerOnDemandReactPackage {

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider? {
        val moduleList: List<Class<out NativeModule>>
        moduleList = listOf(FrescoModule::class.java, ImageLoaderModule::class.java)
        val reactModuleInfoMap: MutableMap<String, ReactModuleInfo> = HashMap()
        for (moduleClass in moduleList) {
            val reactModule =
                moduleClass.getAnnotation(ReactModule::class.java) ?: continue
            // Entries are keyed by the annotation name, so a second class with the same name would
            // replace the first.
            reactModuleInfoMap[reactModule.name] = ReactModuleInfo(
                reactModule.name,
                moduleClass.name,
                reactModule.canOverrideExistingModule,
                reactModule.needsEagerInit,
                reactModule.hasConstants,
                reactModule.isCxxModule,
                TurboModule::class.java.isAssignableFrom(moduleClass)
            )
        }
        // The provider returns the same map, filled once here, on every call.
        return ReactModuleInfoProvider { reactModuleInfoMap }
    }


    override fun createViewManager(
        reactContext: ReactApplicationContext?,
        viewManagerName: String?
    ): ViewManager<out View?, out ReactShadowNode<*>?>? {
        // A null or unrecognised name falls through to null instead of throwing.
        return when (viewManagerName) {
            "RCTTextInlineImage" -> GlideBasedReactTextInlineImageViewManager()
            "RCTImageView" -> ReactImageManager()
            else -> null
        }

    }

    override fun getViewManagerNames(reactContext: ReactApplicationContext?): MutableList<String> {
        // These strings must stay in step with the branches of createViewManager, which only
        // recognises these two names.
        return mutableListOf("RCTTextInlineImage", "RCTImageView")
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): MutableList<ViewManager<out View?, out ReactShadowNode<*>?>?> {

        // Each call builds new manager instances; nothing is cached between calls.
        return mutableListOf(
            GlideBasedReactTextInlineImageViewManager(),
            ReactImageManager(),
        )
    }


    override fun getModule(
        name: String?,
        reactContext: ReactApplicationContext
    ): NativeModule? {
        // Only "FrescoModule" and "ImageLoader" are recognised; any other name, including null,
        // returns null.
        return when (name) {
            "FrescoModule" -> FrescoModule(reactContext)
            "ImageLoader" -> ImageLoaderModule(reactContext)
            else -> null
        }
    }

}
