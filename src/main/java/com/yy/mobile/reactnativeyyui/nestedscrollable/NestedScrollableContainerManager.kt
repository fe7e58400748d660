/*
 * Registers NestedScrollableContainer with React Native through a generated delegate. Prop updates
 * and commands both pass through that delegate. Both the enableScroll prop setter and
 * setScrollEnable hand their boolean to the view's suppressParentLayout. That method toggles
 * layout suppression on the nearest RecyclerView ancestor.
 */
package com.yy.mobile.reactnativeyyui.nestedscrollable

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.NestedScrollableContainerManagerDelegate
import com.facebook.react.viewmanagers.NestedScrollableContainerManagerInterface
import com.yy.mobile.reactnative.utils.RLog

@ReactModule(name = NestedScrollableContainerManager.REACT_CLASS)
class NestedScrollableContainerManager : ViewGroupManager<NestedScrollableContainer>(),
    NestedScrollableContainerManagerInterface<NestedScrollableContainer> {

    /**
     * Built with this manager as its target, so the delegate calls back into the setters here.
     */
    private val mDelegate: NestedScrollableContainerManagerDelegate<NestedScrollableContainer, NestedScrollableContainerManager> =
        NestedScrollableContainerManagerDelegate(this)

    override fun getDelegate(): ViewManagerDelegate<NestedScrollableContainer> {
        return mDelegate
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    public override fun createViewInstance(context: ThemedReactContext): NestedScrollableContainer {
        return NestedScrollableContainer(context)
    }

    /**
     * Commands arrive by string id and are handed to the generated delegate, which dispatches
     * them.
     */
    override fun receiveCommand(
        root: NestedScrollableContainer,
        commandId: String?,
        args: ReadableArray?,
    ) {
        mDelegate.receiveCommand(root, commandId, args)
    }

    /**
     * The value is passed unchanged: true suppresses the ancestor RecyclerView's layout and false
     * releases it. It only takes effect once the view sits under a RecyclerView.
     */
    @ReactProp(name = "enableScroll")
    override fun setEnableScroll(
        view: NestedScrollableContainer?,
        value: Boolean,
    ) {
        RLog.info("NestedScrollable", "setEnableScroll value: $value")
        if (view == null) {
            return
        }
        view.suppressParentLayout(value)
    }

    override fun setScrollEnable(
        view: NestedScrollableContainer?,
        value: Boolean,
    ) {
        RLog.info("NestedScrollable", "setScrollEnable value: $value")
        if (view == null) {
            return
        }
        view.suppressParentLayout(value)
    }

    companion object {
        const val REACT_CLASS: String = "NestedScrollableContainer"
    }
}
