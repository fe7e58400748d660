/*
 * Registers the inline image shadow node with React Native under the name RCTTextInlineImage.
 * createViewInstance always throws, because the node is virtual and reaches the screen only as a
 * span within text. The manager tells React which shadow node class to use and builds that node
 * with the application context.
 */
package com.yy.mobile.rn.glide.view.textsupport

import android.view.View

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.ThemedReactContext

@ReactModule(name = GlideBasedReactTextInlineImageViewManager.REACT_CLASS)
class GlideBasedReactTextInlineImageViewManager : BaseViewManager<View, GlideBasedReactTextInlineImageShadowNode>() {

    override fun createViewInstance(reactContext: ThemedReactContext): View {
        throw IllegalStateException("RCTTextInlineImage doesn't map into a native view")
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun getShadowNodeClass(): Class<out GlideBasedReactTextInlineImageShadowNode> {
        return GlideBasedReactTextInlineImageShadowNode::class.java
    }

    /**
     * Nothing is applied here, since there is no native view to update.
     */
    override fun updateExtraData(root: View, extraData: Any?) {

    }

    override fun createShadowNodeInstance(context: ReactApplicationContext): GlideBasedReactTextInlineImageShadowNode {
        return GlideBasedReactTextInlineImageShadowNode(context)
    }

    companion object {

        const val REACT_CLASS = "RCTTextInlineImage"
    }
}
