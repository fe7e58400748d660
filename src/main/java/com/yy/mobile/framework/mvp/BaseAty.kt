/*
 * Gives a default, mostly empty implementation of the simulated activity lifecycle, working
 * against a FragmentActivity that must first be supplied through setActivity. Only onCreate and
 * onDestroy do work: they call the onEventBind and onEventUnBind hooks, which are empty here and
 * meant to be overridden. The remaining helpers forward to the stored activity through safe calls.
 * While no activity is set they return null or do nothing. In that case isFinishing and
 * isDestroyed log an error and report false.
 */
package com.yy.mobile.framework.mvp

import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.yy.android.sniper.api.event.EventCompat
import com.yy.mobile.util.log.MLog

/**
 * 生命周期的相关操作，与界面解耦
 */
open class BaseAty : IAtyLifeCycle, EventCompat {
    /**
     * Null until setActivity is called, and it is never cleared here; every helper reads it
     * through the activity getter with a safe call.
     */
    private var mActivity: FragmentActivity? = null

    val activity: FragmentActivity?
        get() = mActivity

    fun setActivity(aty: FragmentActivity) {
        mActivity = aty
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        onEventBind()
    }

    override fun onAttachActivity(activity: FragmentActivity, container: ViewGroup) {

    }

    override fun onStart() {

    }

    override fun onPostResume() {

    }
    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * The default of false reports the back press as not handled by this object; subclasses return
     * true to claim it.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onDestroy() {
        onEventUnBind()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    override fun onTrimMemory(level: Int) {

    }

    /**
     * When no activity is attached this answers false, so a missing activity looks like a live one
     * to the caller except in the error log.
     */
    override fun isFinishing(): Boolean {
        return activity?.isFinishing ?: run {
            MLog.logError(TAG, "isFinishing: activity is null")
            false
        }
    }

    override fun isDestroyed(): Boolean{
        return activity?.isDestroyed ?: run {
            MLog.logError(TAG, "isDestroyed: activity is null")
            false
        }
    }


    override fun onNewIntent(intent: Intent?) {

    }

    /**
     * 如果有需要可以主动发起关闭当前[BaseAty]的指令
     */
    override fun finish(){
        activity?.apply {
            finish()
        }
    }

    /**
     * T is inferred at the call site and the cast is unchecked, so asking for the wrong view type
     * fails where the result is used, not here.
     */
    open fun <T: View> findViewById(@IdRes id: Int): T?{
        return activity?.findViewById(id)
    }

    fun startActivity(intent: Intent?){
        activity?.apply {
            startActivity(intent)
        }
    }

    fun setIntent(newIntent: Intent?){
        activity?.apply {
            intent = newIntent
        }
    }

    open fun getAssets(): AssetManager? {
        return activity?.assets
    }

    open fun getResources(): Resources? {
        return activity?.resources
    }


    fun getString(@StringRes resId: Int): String? {
        return activity?.getString(resId)
    }


    open fun getTheme(): Resources.Theme? {
        return activity?.theme
    }

    /**
     * The colour is resolved through the application context rather than the activity, and the
     * result is null when no activity is set.
     */
    fun getColor(@ColorRes id: Int): Int?{
        return activity?.applicationContext?.let { ContextCompat.getColor(it, id) }
    }

    fun getWindow(): Window? {
        return activity?.window
    }

    open fun getSupportFragmentManager(): FragmentManager? {
        return activity?.supportFragmentManager
    }

    override fun onEventBind() {
    }

    override fun onEventUnBind() {
    }
}
