package com.yy.mobile.kotlinex

import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 便利方法是否在[Lifecycle.State.CREATED]以上
 * @see Lifecycle.State.CREATED
 */
fun Lifecycle.isAtLeastCreated(): Boolean = this.currentState.isAtLeast(Lifecycle.State.CREATED)

/**
 * 便利方法是否在[Lifecycle.State.DESTROYED]以上
 * @see Lifecycle.State.DESTROYED
 */
fun Lifecycle.isAtLeastDestroyed(): Boolean = this.currentState.isAtLeast(Lifecycle.State.DESTROYED)

/**
 * 便利方法是否在[Lifecycle.State.INITIALIZED]以上
 * @see Lifecycle.State.INITIALIZED
 */
fun Lifecycle.isAtLeastInitialized(): Boolean = this.currentState.isAtLeast(Lifecycle.State.INITIALIZED)

/**
 * 便利方法是否在[Lifecycle.State.RESUMED]以上
 * @see Lifecycle.State.RESUMED
 */
fun Lifecycle.isAtLeastResumed(): Boolean = this.currentState.isAtLeast(Lifecycle.State.RESUMED)

/**
 * 便利方法是否在[Lifecycle.State.STARTED]以上
 * @see Lifecycle.State.STARTED
 */
fun Lifecycle.isAtLeastStarted(): Boolean = this.currentState.isAtLeast(Lifecycle.State.STARTED)

/**
 * 尝试异步等待指定的状态，如果在指定的时间内没有达到指定的状态则返回 false, 否则返回 true。
 * @param state 要等待的状态，如果当前状态大于等于的这个状态则认为条件满足
 * @param timeout 等待的最大毫秒数，单位是毫秒，默认是 100 毫秒，如果传入 [Long.MAX_VALUE] 则代表无限等待，否则等待超时后返回
 * @param beforeAWait 即将非阻塞等待触发的回调，可以在该回调中执行一些上下文的设置
 * @return 是否在指定的时间内达到了指定的状态
 */
@MainThread
suspend fun Lifecycle.tryAWaitState(
    state: Lifecycle.State,
    timeout: Long = 100,
    beforeAWait: (() -> Unit)? = null
): Boolean {
    // Only Long.MAX_VALUE waits through an observer with no time limit. Any other value sleeps
    // once and checks again, so a state reached and then lost during the delay reads as false.
    return if (timeout == Long.MAX_VALUE) {
        return suspendCancellableCoroutine {
            if (currentState.isAtLeast(state)) {
                it.resume(true)
            } else {
                val currentLifecycle = this
                val observer = object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        // The lifecycle's current state is checked, not the event, so any event
                        // that leaves the lifecycle at or past the target resumes.
                        // A destroyed lifecycle or a cancelled wait also ends the observation.
                        val reached = currentLifecycle.currentState.isAtLeast(state)
                        if (reached || !it.isActive || currentLifecycle.currentState == Lifecycle.State.DESTROYED) {
                            if (it.isActive) it.resume(reached)
                            currentLifecycle.removeObserver(this)
                        }
                    }
                }
                // This runs before addObserver, because the registry can bring a new observer up
                // to the current state and call onStateChanged at once.
                beforeAWait?.invoke()
                currentLifecycle.addObserver(observer)
            }
        }
    } else {
        // beforeAWait runs only when a wait actually happens. If the state is already reached,
        // this returns true without delay.
        if (!currentState.isAtLeast(state)) {
            beforeAWait?.invoke()
            delay(timeout) // 延迟等待，期间不影响外部的状态改变
            currentState.isAtLeast(state)
        } else {
            true
        }
    }
}
