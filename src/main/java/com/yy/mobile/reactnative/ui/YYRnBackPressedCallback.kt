/*
 * Links the AndroidX back dispatcher with React Native. Back presses go to the instance manager
 * first. When JS does not consume one, the callback disables itself and redispatches, so the next
 * handler in the dispatcher runs.
 */
package com.yy.mobile.reactnative.ui

import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.yy.mobile.reactnative.utils.RLog

class YYRnBackPressedCallback(private var backPressedDispatcher: OnBackPressedDispatcher?,
                              private var reactInstanceManager: ReactInstanceManager?
) : OnBackPressedCallback(true), DefaultHardwareBackBtnHandler {

    private val logTag = "YYRnBackPressedCallback"

    init {
        // 还没有 Context 之前，是允许注册这个 callback 的
        if (reactInstanceManager == null) {
            // Without an instance manager the callback starts disabled, so back presses pass
            // straight to other handlers.
            isEnabled = false
        }
    }

    /**
     * Dropping the dispatcher makes later invokeDefaultOnBackPressed calls stop redispatching.
     */
    fun detach() {
        remove()
        backPressedDispatcher = null
    }

    override fun handleOnBackPressed() {
        RLog.info(logTag, "$this invoke rn backPress")
        reactInstanceManager?.onBackPressed()
    }

    // RN BackPress 消费完调用这个方法
    override fun invokeDefaultOnBackPressed() = invokeDefaultOnBackPressed(null)

    open fun invokeDefaultOnBackPressed(data: ReadableMap?) {
        // 第一次 disable 自身，然后执行 super activity 的 onBackPressed
        isEnabled = false
        RLog.info(logTag, "$this invoke default backPress")
        backPressedDispatcher?.onBackPressed()
    }

}
