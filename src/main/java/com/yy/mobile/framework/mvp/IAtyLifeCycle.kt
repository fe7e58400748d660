/*
 * Declares the callbacks an object needs to mirror an activity's lifecycle, input events and state
 * queries while hosted inside a container view. BaseAty provides a default for every method.
 */
package com.yy.mobile.framework.mvp

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

/**
 * @description: 模拟Activity的生命周期
 * **/
interface IAtyLifeCycle {

    /**
     * @description: 装载在容器中时触发
     * @param: activity
     */
    fun onAttachActivity(activity: FragmentActivity, container: ViewGroup)
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onPostResume()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    fun onBackPressed(): Boolean
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onConfigurationChanged(newConfig: Configuration?)
    fun onSaveInstanceState(outState: Bundle?)
    fun onDestroy()
    fun dispatchTouchEvent(ev: MotionEvent?): Boolean
    fun onWindowFocusChanged(hasFocus: Boolean)
    fun onTrimMemory(level: Int)
    /**
     * These report on the hosting activity; BaseAty answers false when none is attached.
     */
    fun isFinishing(): Boolean
    fun isDestroyed(): Boolean
    fun onNewIntent(intent: Intent?)
    fun finish()
}
