/*
 * Hosts a React Native screen in an AppCompatActivity by forwarding activity lifecycle, result,
 * configuration, focus and key events to the current ReactInstanceManager. The manager comes from
 * IReactNativeView.createInstanceManager, which first destroys and replaces any earlier one;
 * onDestroy releases it and clears it. Back presses go to React Native while its context has an
 * active instance, and React Native can hand them back through invokeDefaultOnBackPressed, which
 * falls through to the platform back handling. When dev support is enabled, the menu key opens the
 * developer options and a double R press reloads the JavaScript.
 */
package com.yy.mobile.reactnative.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.facebook.infer.annotation.Assertions
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.devsupport.DoubleTapReloadRecognizer
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.yy.mobile.reactnative.extends_.hostStart
import com.yy.mobile.reactnative.extends_.hostStop
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.trace.YYRnRenderTrace
import com.yy.mobile.reactnative.ui.IReactNativeView
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog

/**
 * 普通Activity使用
 * 其他介入请参考此类
 */
abstract class BaseRNActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, IReactNativeView {

    /**
     * Null until createInstanceManager succeeds and again after onDestroy, so every forwarding
     * call below uses a safe call.
     */
    var reactInstanceManager: ReactInstanceManager? = null

    /**
     * Created in onCreate only when dev support is enabled; onKeyUp reads it only under the same
     * check.
     */
    private var doubleTapRecognizer:DoubleTapReloadRecognizer? = null

    private val logTag: String = "YYRN-BaseRnActivity"

    override var loadCallback: YYReactNativeLauncher.OnReactLoadCallback? = null

    override val renderTrace: YYRnRenderTrace = YYRnRenderTrace()

    /**
     * These interface overrides forward to the IReactNativeView defaults; CommonRnActivity
     * overrides several of them, calls super and then adds its own UI handling.
     */
    override fun applyLoadInfo(loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo?) {
        super<IReactNativeView>.applyLoadInfo(loadInfo)
    }

    /**
     * 加载出错
     */
    override fun onError(e: Exception?) {
        super<IReactNativeView>.onError(e)
    }

    override suspend fun isReadyToLoad(context: Context?): Boolean =
        super<IReactNativeView>.isReadyToLoad(context)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        reactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
    }


    /**
     * 监听物理返回键
     */
    override fun onBackPressed() {
        // Only an active React instance can take the press; otherwise, for example before loading
        // has finished, the activity's own back handling runs.
        if (reactInstanceManager?.getCurrentReactContext()?.hasActiveReactInstance() == true) {
            RLog.info(logTag, "invoke rn backPress")
            reactInstanceManager?.onBackPressed()
        } else {
            RLog.info(logTag, "invoke default backPress")
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reactInstanceManager?.onConfigurationChanged(this, newConfig)
    }

    @SuppressLint("AvoidUsageApiCheck")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (YYReactInstanceManager.isDevSupportEnabled()) {
            doubleTapRecognizer = DoubleTapReloadRecognizer()
        }
    }

    /**
     * release() runs while reactInstanceManager is still set, and the field is cleared before
     * super.onDestroy() so later callbacks forward nothing.
     */
    override fun onDestroy() {
        release()
        reactInstanceManager = null
        super.onDestroy()
    }

    /**
     * 调试模式下的按键处理
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (YYReactInstanceManager.isDevSupportEnabled()) {
            val mgr = reactInstanceManager
            // Both the global switch and the manager's own dev support must be on, or the key
            // falls through to the default handling.
            if (mgr != null && mgr.devSupportManager.devSupportEnabled) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    mgr.showDevOptionsDialog()
                    return true
                }
                // assertNotNull throws if the recognizer is missing; it is present because
                // onCreate made it under the same isDevSupportEnabled() check.
                if (Assertions.assertNotNull(doubleTapRecognizer).didDoubleTapR(keyCode, currentFocus)) {
                    mgr.devSupportManager.handleReloadJS()
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        reactInstanceManager?.onHostPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Passing this as the back button handler is what lets React Native call
        // invokeDefaultOnBackPressed() on this activity.
        reactInstanceManager?.onHostResume(this, this)
    }

    override fun onStart() {
        super.onStart()
        reactInstanceManager?.hostStart()
    }

    override fun onStop() {
        super.onStop()
        reactInstanceManager?.hostStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        reactInstanceManager?.onWindowFocusChange(hasFocus)
    }

    /**
     * Destroys the previous manager and clears the field before creating a new one, so lifecycle
     * callbacks arriving during the suspension never reach a destroyed manager; if creation
     * returns null the field stays null.
     */
    override suspend fun createInstanceManager(context: Context?): ReactInstanceManager? {
        reactInstanceManager?.destroy()
        this.reactInstanceManager = null
        val reactInstanceManager = super<IReactNativeView>.createInstanceManager(context = context)
        if (reactInstanceManager != null) {
            this.reactInstanceManager = reactInstanceManager
            // onResume may have run before the manager existed, so the resume is replayed here;
            // otherwise onResume forwards it later.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                reactInstanceManager.onHostResume(this, this)
            }
        }

        return reactInstanceManager
    }

    override fun release() {
        super<IReactNativeView>.release()
    }

    /**
     * 模块加载完成
     */
    override fun onReactContextReady(reactContext: ReactContext?) {
        super<IReactNativeView>.onReactContextReady(reactContext)
    }

    /**
     * 是否全部预加载模块加载完
     */
    override fun setModuleLoaded(moduleHasLoaded: Boolean) {
        super<IReactNativeView>.setModuleLoaded(moduleHasLoaded)
    }

    /**
     * 监听到onBackPressed，执行默认后退处理
     */
    override fun invokeDefaultOnBackPressed() = invokeDefaultOnBackPressed(null)

    /**
     * Calls the platform super.onBackPressed() directly rather than this class's onBackPressed,
     * which would send the press back to React Native while its instance is active.
     */
    open fun invokeDefaultOnBackPressed(data: ReadableMap?) {
        RLog.info(logTag, "invoke rn default backPress")
        super.onBackPressed()
    }
}
