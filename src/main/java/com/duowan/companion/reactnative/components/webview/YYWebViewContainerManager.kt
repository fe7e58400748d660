/*
 * Registers YYWebViewContainer as the React Native view named by REACT_CLASS, creating one
 * container per view instance. A delegate maps incoming props and commands onto the interface
 * methods here, and each of them only calls the matching container method. Direct event names are
 * exported so that the container's page events reach the JavaScript callbacks.
 */
package com.duowan.companion.reactnative.components.webview

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.YYWebViewHostManagerDelegate
import com.facebook.react.viewmanagers.YYWebViewHostManagerInterface

@ReactModule(name = YYWebViewContainerManager.REACT_CLASS)
class YYWebViewContainerManager  : ViewGroupManager<YYWebViewContainer>(), YYWebViewHostManagerInterface<YYWebViewContainer> {

    private val mDelegate: YYWebViewHostManagerDelegate<YYWebViewContainer, YYWebViewContainerManager>

    /**
     * The delegate is built with this manager, so its prop and command handlers call back into the
     * overrides below.
     */
    init {
        mDelegate = YYWebViewHostManagerDelegate(this)
    }

    override fun getDelegate(): ViewManagerDelegate<YYWebViewContainer> {
        return mDelegate
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext): YYWebViewContainer {
        return YYWebViewContainer(context)
    }

    /**
     * Maps each native event name to the JavaScript prop that receives it; for example, an event
     * named topPageFinished is delivered to onPageFinished.
     */
    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Map<String, String>> {
        return MapBuilder.of(
                "topReceivedError", MapBuilder.of("registrationName", "onReceivedError"),
                "topPageFinished", MapBuilder.of("registrationName", "onPageFinished"),
                "topPageStarted", MapBuilder.of("registrationName", "onPageStarted")
        )
    }

    @ReactProp(name = "subProcess")
    override fun setSubProcess(container: YYWebViewContainer, value: Boolean) {
        container.setSubProcess(value)
    }

    @ReactProp(name = "url")
    override fun setUrl(container: YYWebViewContainer, url: String?) {
        container.setUrl(url)
    }

    override fun reload(container: YYWebViewContainer, url: String?) {
        container.reload(url)
    }

    override fun goBack(container: YYWebViewContainer) {
        container.goBack()
    }

    override fun goForward(container: YYWebViewContainer) {
        container.goForward()
    }

    override fun loadUrl(container: YYWebViewContainer, url: String?) {
        container.loadUrl(url)
    }

    /**
     * Command handling is left to the delegate, which calls back into the reload, goBack,
     * goForward and loadUrl methods above.
     */
    override fun receiveCommand(root: YYWebViewContainer, commandId: String?, args: ReadableArray?) {
        mDelegate.receiveCommand(root, commandId, args)
    }

    companion object {
        /**
         * getName returns this value, so it is the component name the JavaScript side must use.
         */
        const val REACT_CLASS = "YYWebViewHost"
    }
}
