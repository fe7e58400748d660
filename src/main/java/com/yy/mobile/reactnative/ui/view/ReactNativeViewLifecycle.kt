/*
 * Drives a ReactInstanceManager's host resume, pause, start and stop from an Android Lifecycle,
 * optionally gated by a fragment's visible and hidden LiveData. Lifecycle callbacks and LiveData
 * changes all go through updateResumeState. It resumes the host only while the fragment counts as
 * visible, is not hidden and the lifecycle is RESUMED, and pauses it otherwise. A single lastEvent
 * slot, shared by start, stop, resume and pause, suppresses repeated calls of the same kind.
 * setFragment and setLifecycle swap the observed sources by detaching the old ones before
 * reattaching, and release detaches everything, including the back-press callback.
 */
package com.yy.mobile.reactnative.ui.view

import android.app.Activity
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.facebook.react.ReactInstanceManager
import com.yy.mobile.reactnative.extends_.hostStart
import com.yy.mobile.reactnative.extends_.hostStop
import com.yy.mobile.reactnative.ui.YYRnBackPressedCallback
import com.yy.mobile.reactnative.utils.RLog

/**
 * rn界面在加载完js之后，可能要进行background判断，如果界面已经在后台（暂停、停留），则需要暂停rn
 */
internal class ReactNativeViewLifecycle(
        private val activity: Activity?, private val reactInstanceManager: ReactInstanceManager,
        private var lifecycle: Lifecycle? = null, private var fragment: IFragment? = null,
        private val destroyCallback: (() -> Unit)? = null
) : LifecycleObserver {
    private val tag = "ReactNativeViewLifecycle"
    /**
     * Holds only the most recent event sent to the host. For example, after ON_STOP a later pause
     * is sent again, because it differs from ON_STOP.
     */
    private var lastEvent: Event? = null

    /**
     * Built and registered once at construction, when the activity owns a back-press dispatcher.
     * It is enabled only while the host is resumed here.
     */
    private val backPressedCallback = if (activity is OnBackPressedDispatcherOwner) {
        activity.onBackPressedDispatcher?.let { dispatcher ->
            YYRnBackPressedCallback(dispatcher, reactInstanceManager).also {
                dispatcher.addCallback(it)
            }
        }
    } else null

    private val userVisibleObserver = Observer<Boolean> {
        onUserVisibleChanged(it)
    }

    private val hiddenObserver = Observer<Boolean> {
        onHiddenChanged(it)
    }

    private fun onHiddenChanged(hidden: Boolean?) {
        RLog.info(tag, "receive hiddenChanged $hidden")
        updateResumeState()
    }

    private fun onUserVisibleChanged(visible: Boolean?) {
        RLog.info(tag, "receive UserVisibleHint change $visible")
        updateResumeState()
    }

    init {
        // a fragment's lifecycle takes precedence, even when it is null
        val initialFragment = this.fragment
        if (initialFragment != null) {
            this.lifecycle = initialFragment.lifecycle
        } else if (this.lifecycle == null && activity is LifecycleOwner) {
            this.lifecycle = activity.lifecycle
        }
        attachObservers()
    }

    private fun updateResumeState() {
        val oldEvent = lastEvent
        val lifeState = lifecycle?.currentState
        RLog.info(tag, "checkResume, viewState:$oldEvent lifeCycleState is $lifeState")
        // Example: the lifecycle is RESUMED and the hidden LiveData emits true. The check fails,
        // lastEvent moves from ON_RESUME to ON_PAUSE and onHostPause runs once; a second true
        // emission finds ON_PAUSE already recorded and calls nothing. With no lifecycle,
        // currentState is null, so this always takes the pause path.
        if (isFragmentVisible() && !isFragmentHidden()) {
            if (lifecycle?.currentState === Lifecycle.State.RESUMED) {
                backPressedCallback?.isEnabled = true
                if (updateLastEvent(Event.ON_RESUME)) {
                    reactInstanceManager.onHostResume(activity, backPressedCallback)
                    RLog.info(tag, "onHostResume invoke!")
                }
                return
            }
        }

        if (updateLastEvent(Event.ON_PAUSE)) {
            backPressedCallback?.isEnabled = false
            reactInstanceManager.onHostPause()
            RLog.info(tag, "onHostPause invoke!")
        }
    }

    /**
     * A missing fragment or an unset LiveData value counts as not hidden; the visible check below
     * defaults to visible.
     */
    private fun isFragmentHidden() = fragment?.getHiddenState()?.value ?: false

    private fun isFragmentVisible() = fragment?.getVisibleState()?.value ?: true

    /**
     * Only removes observers from the old fragment; attachObservers must follow to observe the new
     * one.
     */
    private fun replaceFragment(newFragment: IFragment?) {
        fragment?.getHiddenState()?.removeObserver(hiddenObserver)
        fragment?.getVisibleState()?.removeObserver(userVisibleObserver)
        this.fragment = newFragment
    }

    /**
     * observeForever delivers an already-set value at once, and addObserver replays lifecycle
     * events up to the current state, so attaching can trigger host calls immediately. With no
     * lifecycle, the host is resumed directly, without recording lastEvent.
     */
    private fun attachObservers() {
        fragment?.getHiddenState()?.observeForever(hiddenObserver)
        fragment?.getVisibleState()?.observeForever(userVisibleObserver)
        lifecycle?.addObserver(this)
        if (lifecycle == null) {
            reactInstanceManager.onHostResume(activity, backPressedCallback)
        }
    }

    private fun updateLastEvent(state: Event): Boolean {
        if (state == lastEvent) {
            return false
        }
        lastEvent = state
        return true
    }

    /**
     * 如果fragment为空，则表示是独立的ui（无需跟随fragment变化）
     */
    fun setFragment(fragment: IFragment?) {
        // A null fragment also leaves lifecycle null, so attachObservers then resumes the host
        // directly.
        this.lifecycle?.removeObserver(this)
        this.lifecycle = fragment?.lifecycle
        replaceFragment(fragment)
        attachObservers()
    }

    /**
     * Drops any fragment, so visibility gating stops and only this lifecycle decides the host
     * state.
     */
    fun setLifecycle(lifecycle: Lifecycle?) {
        this.lifecycle?.removeObserver(this)
        replaceFragment(null)
        this.lifecycle = lifecycle
        attachObservers()
    }

    /**
     * Does not pause the host; it only stops observation and detaches the back-press callback.
     */
    fun release() {
        replaceFragment(null)
        backPressedCallback?.detach()
        lifecycle?.removeObserver(this)
    }

    @OnLifecycleEvent(Event.ON_DESTROY)
    fun onDestroy() {
        RLog.info(tag, "onDestroy")
        destroyCallback?.invoke()
    }

    @OnLifecycleEvent(Event.ON_PAUSE)
    fun onPause() {
        RLog.info(tag, "onPause")
        updateResumeState()
    }

    @OnLifecycleEvent(Event.ON_RESUME)
    fun onResume() {
        RLog.info(tag, "onResume")
        updateResumeState()
    }

    @OnLifecycleEvent(Event.ON_START)
    fun onStart() {
        RLog.info(tag, "onStart")
        // Sent only when the previously recorded event was a different one.
        if (updateLastEvent(Event.ON_START)) {
            reactInstanceManager.hostStart()
        }
    }

    @OnLifecycleEvent(Event.ON_STOP)
    fun onStop() {
        RLog.info(tag, "onStop")
        if (updateLastEvent(Event.ON_STOP)) {
            reactInstanceManager.hostStop()
        }
    }
}
