/*
 * Registers BundleContainer with React Native under the name RTNBundleContainer, through the
 * generated delegate and interface for that component. Each prop setter copies one value onto the
 * container without loading anything. After a prop transaction the manager calls onAfterUpdate so
 * the container can decide on a reload, and when React Native drops the view it calls unload.
 */
package com.yy.mobile.reactnativeyyui.bundlecontainer

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNBundleContainerManagerDelegate
import com.facebook.react.viewmanagers.RTNBundleContainerManagerInterface
import com.yy.mobile.reactnative.utils.RLog

@ReactModule(name = BundleContainerManager.REACT_CLASS)
class BundleContainerManager : ViewGroupManager<BundleContainer>(), RTNBundleContainerManagerInterface<BundleContainer> {

    /**
     * The generated delegate routes each incoming prop, by name, to the matching setter below.
     */
    private val mDelegate = RTNBundleContainerManagerDelegate<BundleContainer, BundleContainerManager>(this)

    override fun getDelegate(): ViewManagerDelegate<BundleContainer> {
        return mDelegate
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * 原生层容器view
     *
     * @return [BundleContainer]
     */
    override fun createViewInstance(context: ThemedReactContext): BundleContainer {
        val container = BundleContainer(context)
        RLog.info(TAG, "createViewInstance")
        return container
    }

    /**
     * Runs once after every prop in the batch has been set, so the container compares all of them
     * together instead of reloading on each prop.
     */
    override fun onAfterUpdateTransaction(view: BundleContainer) {
        super.onAfterUpdateTransaction(view)
        view.onAfterUpdate()
    }

    override fun onDropViewInstance(view: BundleContainer) {
        super.onDropViewInstance(view)
        view.unload()
        RLog.info(TAG, "onDropViewInstance")
    }

    @ReactProp(name = "bundleId")
    override fun setBundleId(view: BundleContainer?, bundleId: Int) {
        RLog.info(TAG, "${view?.hashCode()} setBundleId, $bundleId")
        if (view == null) {
            return
        }
        view.bundleId = bundleId
    }

    @ReactProp(name = "moduleName")
    override fun setModuleName(view: BundleContainer?, moduleName: String?) {
        RLog.info(TAG, "${view?.hashCode()} setModuleName, $moduleName")
        if (view == null) {
            return
        }
        // A null moduleName is stored as an empty string, so the container's moduleName is never
        // null.
        view.moduleName = moduleName ?: ""
    }

    @ReactProp(name = "parameter")
    override fun setParameter(view: BundleContainer?, parameter: String?) {
        RLog.info(TAG, "${view?.hashCode()} setInitProperty, $parameter")
        if (view == null) {
            return
        }
        view.parameter = parameter
    }

    @ReactProp(name = "customPackages")
    override fun setCustomPackages(view: BundleContainer?, readableArray: ReadableArray?) {
        RLog.info(TAG, "${view?.hashCode()} readableArray, $readableArray")
        // Cleared first, so a null array or a thrown error leaves customPackages null. Entries
        // that are not strings are skipped, so ["a", 1] becomes ["a"]; errors are caught and
        // ignored.
        view?.customPackages = null
        try {
            readableArray?.toArrayList()?.let {
                val customPackages = mutableListOf<String>()
                for (packageName in it) {
                    if (packageName is String) {
                        customPackages.add(packageName)
                    }
                }
                view?.customPackages = customPackages
            }
        } catch (e: Throwable) {
        }
    }

    override fun setHarmonyCustomPackages(view: BundleContainer?, readableArray: ReadableArray?) {
        // setCustomPackages 用以适配 Android 平台
    }

    companion object {
        const val REACT_CLASS = "RTNBundleContainer"
        const val TAG = "BundleContainerManager"
    }
}
