/*
 * Exposes NativePressView to React Native as a pressable container. Taps are always wired when
 * event emitters are added, and long presses are wired only while the enableLongPress prop is
 * true. Both paths look up the event dispatcher for the view's tag and send an event carrying the
 * view's surface id and id. The exported constants map those native event names to the JS handler
 * names onClick and onLongClick. The generated delegate forwards prop updates to the two setters.
 */
package com.yy.mobile.reactnativeyyui.nativepress

import android.view.View
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.NativePressViewManagerDelegate
import com.facebook.react.viewmanagers.NativePressViewManagerInterface
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.reactnativeyyui.nativepress.event.OnClickEvent
import com.yy.mobile.reactnativeyyui.nativepress.event.OnLongClickEvent

class NativePressViewManager : ViewGroupManager<NativePressView>(),
    NativePressViewManagerInterface<NativePressView> {
    /**
     * Generated delegate that routes prop values from the renderer into the setters of this
     * manager.
     */
    private val mDelegate: NativePressViewManagerDelegate<NativePressView, NativePressViewManager>

    init {
        mDelegate = NativePressViewManagerDelegate(this)
    }

    override fun getDelegate(): ViewManagerDelegate<NativePressView> {
        return mDelegate
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    public override fun createViewInstance(context: ThemedReactContext): NativePressView {
        return NativePressView(context)
    }

    /**
     * Each call replaces the long-click listener, so toggling the prop never stacks listeners.
     */
    @ReactProp(name = "enableLongPress")
    override fun setEnableLongPress(
        pressView: NativePressView?,
        enableLongPress: Boolean,
    ) {
        RLog.info(TAG, "setEnableLongPress $enableLongPress")
        val context = pressView?.context
        // A ReactContext is needed to find the event dispatcher for the view's tag.
        val reactContext = if (context is ReactContext) {
            context
        } else {
            null
        }
        // If either value is missing, the listener is left as it was, even when the request is to
        // disable long press.
        if (reactContext == null || pressView == null) {
            return
        }
        if (enableLongPress) {
            // The lambda returns emitLongClick's true, which tells Android the long press was
            // consumed, so no click follows it.
            val onLongClick = View.OnLongClickListener { clicked ->
                emitLongClick(reactContext, pressView, clicked)
            }
            pressView.setOnLongClickListener(onLongClick)
        } else {
            pressView.setOnLongClickListener(null)
        }
    }

    @ReactProp(name = "enablePress")
    override fun setEnablePress(
        pressView: NativePressView?,
        enablePress: Boolean,
    ) {
        RLog.info(TAG, "setEnablePress $enablePress")
        if (pressView == null) {
            return
        }
        // Android does not run click or long-click listeners on a disabled view, so false silences
        // both events without removing the listeners.
        pressView.isEnabled = enablePress
    }

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any>? {
        // The base class may return null, so entries are merged into either its map or a new one.
        var exported = super.getExportedCustomDirectEventTypeConstants()
        if (exported == null) {
            exported = HashMap<String, Any>()
        }
        // Keys must equal the EVENT_NAME of each event class; the registrationName is the JS prop
        // that receives it, e.g. onNativeClick goes to onClick.
        exported.putAll(
            MapBuilder.builder<String, Any>()
                .put(
                    OnClickEvent.EVENT_NAME, MapBuilder.of("registrationName", "onClick"),
                )
                .put(
                    OnLongClickEvent.EVENT_NAME, MapBuilder.of("registrationName", "onLongClick"),
                )
                .build(),
        )
        return exported
    }

    override fun addEventEmitters(
        reactContext: ThemedReactContext,
        view: NativePressView,
    ) {
        super.addEventEmitters(reactContext, view)
        RLog.info(TAG, "addEventEmitters")
        // Set for every view regardless of enablePress; setOnClickListener also marks the view
        // clickable.
        view.setOnClickListener { clicked ->
            emitClick(reactContext, view, clicked)
        }
    }

    companion object {
        const val REACT_CLASS: String = "NativePressView"
        const val TAG: String = "NativePressViewManager"

        private fun emitLongClick(rc: ReactContext, view: NativePressView, clicked: View): Boolean {
            // With no dispatcher the event is dropped, but true is still returned, so the long
            // press counts as handled.
            val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(rc, view.id)

            dispatcher?.dispatchEvent(
                OnLongClickEvent(
                    UIManagerHelper.getSurfaceId(view),
                    view.id,
                ),
            )

            return true
        }

        /**
         * Returns quietly when no dispatcher exists for the view's tag.
         */
        private fun emitClick(reactContext: ThemedReactContext, view: NativePressView, clicked: View) {
            val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.id) ?: return

            dispatcher.dispatchEvent(
                OnClickEvent(
                    UIManagerHelper.getSurfaceId(view),
                    view.id,
                ),
            )
        }
    }
}
