package com.yy.mobile.framework.rx

import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * @description : [Dispatchers] counterparts backed by the app's schedulers and thread pools
 */
object YYDispatchers {

    /**
     * Shares Rx computation threads with streams using Schedulers.computation().
     */
    @JvmStatic
    val computation: CoroutineDispatcher = Schedulers.computation().asCoroutineDispatcher()

    /**
     * Runs in place when the caller is already on the main thread.
     */
    @JvmStatic
    val mainImmediate: CoroutineDispatcher = Dispatchers.Main.immediate

    @JvmStatic
    val default: CoroutineDispatcher = Dispatchers.Default

    /**
     * Built once, when this object is first used.
     */
    @JvmStatic
    val io: CoroutineDispatcher = YYTaskExecutor.getIoExecutor().asCoroutineDispatcher()

    /** The app's normal pool, for work that is neither IO nor main-thread. */
    @JvmStatic
    val common: CoroutineDispatcher = YYTaskExecutor.getNormalExecutor().asCoroutineDispatcher()

    @JvmStatic
    val unconfined: CoroutineDispatcher = Dispatchers.Unconfined
}
