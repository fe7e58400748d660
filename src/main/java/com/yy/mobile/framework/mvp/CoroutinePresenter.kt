/*
 * Gives a presenter a coroutine scope tied to its lifecycle. onDestroy cancels the SupervisorJob,
 * and a later onCreate replaces a cancelled job with a new one on the main-immediate dispatcher.
 * With a supervisor job, a failing child coroutine does not cancel its siblings.
 */
package com.yy.mobile.framework.mvp

import android.os.Bundle

import com.yy.mobile.framework.mvplifecycle2.RxMvpPresenter
import com.yy.mobile.framework.rx.YYDispatchers

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * 需要则继承它，不需要可以不用
 */
@InternalCoroutinesApi
open class CoroutinePresenter<V : MvpView> : RxMvpPresenter<V>(), CoroutineScope {
    private var job: Job? = SupervisorJob()
    private var context: CoroutineContext? = job!! + UI

    override val coroutineContext: CoroutineContext
        get() = context!!

    companion object {
        val UI: CoroutineDispatcher = YYDispatchers.mainImmediate
        val BG: CoroutineDispatcher = YYDispatchers.computation
        val IO: CoroutineDispatcher = YYDispatchers.io
        val UNCONFINED: CoroutineDispatcher = YYDispatchers.default
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // UI is the same mainImmediate dispatcher used when the scope is rebuilt, so a recreated
        // scope matches the initial one.
        if (job?.isCancelled == true) {
            job = SupervisorJob()
            context = job!! + YYDispatchers.mainImmediate
        }
    }

    override fun onDestroy() {
        job?.cancel()
        super.onDestroy()
    }
}
