/*
 * React Native calls create with its dev-support settings. This factory passes every one of them,
 * in the same order, to BundleDevSupportManager and adds the JS exception handler it was built
 * with. Every manager it makes therefore shares one handler, and a null handler is passed on as
 * null.
 */
package com.yy.mobile.reactnative.manager.devsupportmanager

import android.content.Context
import com.facebook.react.bridge.JSExceptionHandler
import com.facebook.react.common.SurfaceDelegateFactory
import com.facebook.react.devsupport.DevSupportManagerFactory
import com.facebook.react.devsupport.ReactInstanceDevHelper
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener
import com.facebook.react.devsupport.interfaces.DevLoadingViewManager
import com.facebook.react.devsupport.interfaces.DevSupportManager
import com.facebook.react.devsupport.interfaces.RedBoxHandler
import com.facebook.react.packagerconnection.RequestHandler

/** Makes the bundle-only dev support manager for every instance, with the instance's JS exception handler. */
class BundleDevSupportManagerFactory(private val errorHandler: JSExceptionHandler?) : DevSupportManagerFactory {

    /**
     * No argument is checked, replaced or defaulted here. Nullable values reach
     * BundleDevSupportManager exactly as React Native supplied them.
     */
    override fun create(
        applicationContext: Context?,
        reactInstanceManagerHelper: ReactInstanceDevHelper?,
        packagerPathForJSBundleName: String?,
        enableOnCreate: Boolean,
        redBoxHandler: RedBoxHandler?,
        devBundleDownloadListener: DevBundleDownloadListener?,
        minNumShakes: Int,
        customPackagerCommandHandlers: MutableMap<String, RequestHandler>?,
        surfaceDelegateFactory: SurfaceDelegateFactory?,
        devLoadingViewManager: DevLoadingViewManager?
    ): DevSupportManager = BundleDevSupportManager(
        applicationContext, reactInstanceManagerHelper, packagerPathForJSBundleName, enableOnCreate,
        redBoxHandler, devBundleDownloadListener, minNumShakes, customPackagerCommandHandlers,
        surfaceDelegateFactory, devLoadingViewManager, errorHandler
    )
}
