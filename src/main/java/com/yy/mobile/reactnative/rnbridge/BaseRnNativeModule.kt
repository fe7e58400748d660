/*
 * Base class for native modules that want host lifecycle callbacks: it registers itself with the
 * React application context at construction unless told not to, and its activity falls back to
 * RnContainerModule's when the context has none.
 */
package com.yy.mobile.reactnative.rnbridge

import android.app.Activity
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.common.LifecycleState
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule

/**
 * Native模块基类 处理容器生命周期监听
 */
abstract class BaseRnNativeModule(
    context: ReactApplicationContext,
    addListenerOnInit: Boolean = true
) : ReactContextBaseJavaModule(context), LifecycleEventListener {

    open val TAG = "BaseRnNativeModule"

    val activity: Activity?
        get() = currentActivity ?: reactApplicationContext?.getNativeModule(RnContainerModule::class.java)?.activity

    /**
     * This runs during base construction, before subclass fields are set, so an overridden
     * onHostResume called from here sees them uninitialized; subclasses that pass false must call
     * addLifecycleEventListener themselves.
     */
    init {
        if(addListenerOnInit){
            addLifecycleEventListener()
        }
    }

    fun addLifecycleEventListener(){
        // 容器可能已经处于RESUMED状态啦
        if (reactApplicationContext.lifecycleState == LifecycleState.RESUMED) {
            onHostResume()
        }
        reactApplicationContext.addLifecycleEventListener(this)
    }

    override fun onHostResume() {
    }
    override fun onHostPause() {
    }
    override fun onHostDestroy() {
    }
}
